package com.zenbeza.ble;

public final class R
{
  private R()
  {
  }
}
