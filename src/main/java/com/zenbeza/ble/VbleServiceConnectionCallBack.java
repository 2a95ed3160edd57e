/*
 * A Binder interface with no methods of its own. Stub registers itself under a fixed descriptor,
 * and asInterface hands back that local object within the same process or a Proxy that only wraps
 * the remote binder.
 */
package com.zenbeza.ble;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

/**
 * AIDL-style callback interface registered through VbleServiceConnection.registerCallback.
 */
public interface VbleServiceConnectionCallBack extends IInterface
{
  public static abstract class Stub extends Binder
    implements VbleServiceConnectionCallBack
  {
    private static final String DESCRIPTOR = "com.zenbeza.ble.VbleServiceConnectionCallBack";

    public Stub()
    {
      attachInterface(this, DESCRIPTOR);
    }

    /**
     * A null binder gives null. queryLocalInterface finds a Stub registered by its constructor, so
     * callers in the same process skip the proxy.
     */
    public static VbleServiceConnectionCallBack asInterface(IBinder obj)
    {
      if (obj == null) {
        return null;
      }
      IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
      if (iin instanceof VbleServiceConnectionCallBack) {
        return (VbleServiceConnectionCallBack)iin;
      }
      return new Proxy(obj);
    }

    public IBinder asBinder()
    {
      return this;
    }

    private static class Proxy
      implements VbleServiceConnectionCallBack
    {
      private IBinder mRemote;

      Proxy(IBinder remote)
      {
        this.mRemote = remote;
      }

      public IBinder asBinder()
      {
        return this.mRemote;
      }
    }
  }
}
