/*
 * Defines a Binder IPC interface for driving a BLE channel and device in another process, in the
 * usual AIDL shape: the interface lists the calls, Stub receives them on the service side and
 * Proxy sends them from the client. Each call is a numbered transaction. Its request Parcel starts
 * with the descriptor token, followed by the arguments in declaration order, and its reply holds
 * an exception marker and then any result. Callers get an implementation through Stub.asInterface,
 * and callbacks travel as VbleServiceConnectionCallBack binders.
 */
package com.zenbeza.ble;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract interface VbleServiceConnection extends IInterface
{
  /**
   * Every method can throw RemoteException when the Binder call fails, for instance when the
   * remote process has died.
   */
  public abstract void openChannel()
    throws RemoteException;

  /**
   * The payload is in-out: after the call, the service's bytes are copied back into the caller's
   * array.
   */
  public abstract void sendTransactionData(int type, byte[] payload)
    throws RemoteException;

  public abstract void closeChannel()
    throws RemoteException;

  public abstract void connectDevice(int device)
    throws RemoteException;

  public abstract void disconnectDevice()
    throws RemoteException;

  /**
   * Both query results cross the process boundary as an int, 1 for true and 0 for false.
   */
  public abstract boolean queryBluetoothState()
    throws RemoteException;

  public abstract boolean queryChannelState()
    throws RemoteException;

  /**
   * Only the callback's binder is sent; the service receives it wrapped as a proxy.
   */
  public abstract void registerCallback(VbleServiceConnectionCallBack callback)
    throws RemoteException;

  public abstract void unregisterCallback(VbleServiceConnectionCallBack callback)
    throws RemoteException;

  public static abstract class Stub extends Binder
    implements VbleServiceConnection
  {
    /**
     * Must be identical on both sides: the proxy writes it as the token, and the stub checks it
     * with enforceInterface.
     */
    private static final String DESCRIPTOR = "com.zenbeza.ble.VbleServiceConnection";
    /**
     * Transaction codes follow declaration order starting at 1; Proxy and onTransact must use the
     * same numbers.
     */
    static final int TRANSACTION_openChannel = 1;
    static final int TRANSACTION_sendTransactionData = 2;
    static final int TRANSACTION_closeChannel = 3;
    static final int TRANSACTION_connectDevice = 4;
    static final int TRANSACTION_disconnectDevice = 5;
    static final int TRANSACTION_queryBluetoothState = 6;
    static final int TRANSACTION_queryChannelState = 7;
    static final int TRANSACTION_registerCallback = 8;
    static final int TRANSACTION_unregisterCallback = 9;

    /**
     * attachInterface makes queryLocalInterface on this binder return this object, which is what
     * lets asInterface skip the proxy in-process.
     */
    public Stub()
    {
      attachInterface(this, "com.zenbeza.ble.VbleServiceConnection");
    }

    /**
     * Returns null for a null binder. A local binder that implements this interface comes back as
     * itself; any other binder, such as one from another process, is wrapped in a new Proxy.
     */
    public static VbleServiceConnection asInterface(IBinder binder)
    {
      if (binder == null) {
        return null;
      }
      IInterface localInterface = binder.queryLocalInterface("com.zenbeza.ble.VbleServiceConnection");
      if ((localInterface != null) && ((localInterface instanceof VbleServiceConnection))) {
        return (VbleServiceConnection)localInterface;
      }
      return new Proxy(binder);
    }

    public IBinder asBinder()
    {
      return this;
    }

    /**
     * Reads arguments in the order the proxy wrote them, calls the implementation, then writes the
     * no-exception marker and any result; returning true marks the code as handled.
     */
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
      throws RemoteException
    {
      switch (code)
      {
      // Codes not handled below go to Binder's own handling.
      default:
        return super.onTransact(code, data, reply, flags);
      // For this code the stub replies with its descriptor string, without checking the interface
      // token.
      case 1598968902:
        reply.writeString("com.zenbeza.ble.VbleServiceConnection");
        return true;
      case 1:
        // enforceInterface throws SecurityException when the token does not match the descriptor.
        data.enforceInterface("com.zenbeza.ble.VbleServiceConnection");
        openChannel();
        reply.writeNoException();
        return true;
      case 2:
        data.enforceInterface("com.zenbeza.ble.VbleServiceConnection");
        int type = data.readInt();
        // createByteArray returns a new array, or null if the proxy sent null.
        byte[] payload = data.createByteArray();
        sendTransactionData(type, payload);
        reply.writeNoException();
        // The array is written back after the call, so changes the implementation made reach the
        // caller.
        reply.writeByteArray(payload);
        return true;
      case 3:
        data.enforceInterface("com.zenbeza.ble.VbleServiceConnection");
        closeChannel();
        reply.writeNoException();
        return true;
      case 4:
        data.enforceInterface("com.zenbeza.ble.VbleServiceConnection");
        connectDevice(data.readInt());
        reply.writeNoException();
        return true;
      case 5:
        data.enforceInterface("com.zenbeza.ble.VbleServiceConnection");
        disconnectDevice();
        reply.writeNoException();
        return true;
      case 6:
        data.enforceInterface("com.zenbeza.ble.VbleServiceConnection");
        boolean bluetoothState = queryBluetoothState();
        reply.writeNoException();
        reply.writeInt(bluetoothState ? 1 : 0);
        return true;
      case 7:
        data.enforceInterface("com.zenbeza.ble.VbleServiceConnection");
        boolean channelState = queryChannelState();
        reply.writeNoException();
        reply.writeInt(channelState ? 1 : 0);
        return true;
      case 8:
        data.enforceInterface("com.zenbeza.ble.VbleServiceConnection");
        // asInterface wraps the received binder, or yields null when a null binder was sent.
        registerCallback(VbleServiceConnectionCallBack.Stub.asInterface(data.readStrongBinder()));
        reply.writeNoException();
        return true;
      // Case 9 falls out of the switch, and since default returns, only code 9 reaches the
      // unregister handling below.
      case 9:
      }
      data.enforceInterface("com.zenbeza.ble.VbleServiceConnection");
      unregisterCallback(VbleServiceConnectionCallBack.Stub.asInterface(data.readStrongBinder()));
      reply.writeNoException();
      return true;
    }

    private static class Proxy
      implements VbleServiceConnection
    {
      /**
       * Binder of the remote Stub; every call transacts on it.
       */
      private IBinder mRemote;

      Proxy(IBinder remote)
      {
        this.mRemote = remote;
      }

      public IBinder asBinder()
      {
        return this.mRemote;
      }

      public String getInterfaceDescriptor()
      {
        return "com.zenbeza.ble.VbleServiceConnection";
      }

      public void openChannel()
        throws RemoteException
      {
        // Both Parcels come from the pool and are recycled in finally, even when transact or
        // readException throws.
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.zenbeza.ble.VbleServiceConnection");
          // Flag 0 makes the call synchronous, blocking until the stub replies.
          this.mRemote.transact(1, data, reply, 0);
          // readException rethrows any exception the remote side wrote in place of the
          // no-exception marker.
          reply.readException();
          return;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      public void sendTransactionData(int type, byte[] payload)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.zenbeza.ble.VbleServiceConnection");
          data.writeInt(type);
          data.writeByteArray(payload);
          this.mRemote.transact(2, data, reply, 0);
          reply.readException();
          // readByteArray copies into the caller's array and throws if the reply's length differs
          // from it.
          reply.readByteArray(payload);
          return;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      public void closeChannel()
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.zenbeza.ble.VbleServiceConnection");
          this.mRemote.transact(3, data, reply, 0);
          reply.readException();
          return;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      public void connectDevice(int device)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.zenbeza.ble.VbleServiceConnection");
          data.writeInt(device);
          this.mRemote.transact(4, data, reply, 0);
          reply.readException();
          return;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      public void disconnectDevice()
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.zenbeza.ble.VbleServiceConnection");
          this.mRemote.transact(5, data, reply, 0);
          reply.readException();
          return;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      public boolean queryBluetoothState()
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.zenbeza.ble.VbleServiceConnection");
          this.mRemote.transact(6, data, reply, 0);
          reply.readException();
          // Any nonzero int reads as true, matching the stub's 1 or 0.
          int result = reply.readInt();
          return result != 0;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      public boolean queryChannelState()
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.zenbeza.ble.VbleServiceConnection");
          this.mRemote.transact(7, data, reply, 0);
          reply.readException();
          int result = reply.readInt();
          return result != 0;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      public void registerCallback(VbleServiceConnectionCallBack callback)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.zenbeza.ble.VbleServiceConnection");
          // A null callback is sent as a null binder, which the stub passes on as null.
          data.writeStrongBinder(callback != null ? callback.asBinder() : null);
          this.mRemote.transact(8, data, reply, 0);
          reply.readException();
          return;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      public void unregisterCallback(VbleServiceConnectionCallBack callback)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.zenbeza.ble.VbleServiceConnection");
          // Uses the same encoding as registerCallback, so the stub receives a proxy over the same
          // binder.
          data.writeStrongBinder(callback != null ? callback.asBinder() : null);
          this.mRemote.transact(9, data, reply, 0);
          reply.readException();
          return;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
    }
  }
}
