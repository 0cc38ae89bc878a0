/*
 * Stand-in for a Bluetooth serial device on the other end of an RFCOMM socket: a loopback plug
 * that sends back every byte written to it (Robolectric's socket otherwise keeps them).
 */
package com.rennevo;

import android.bluetooth.BluetoothSocket;
import java.io.OutputStream;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothSocket;

@Implements(BluetoothSocket.class)
public class EchoPlug extends ShadowBluetoothSocket {
    @Implementation
    @Override
    protected OutputStream getOutputStream() {
        return getInputStreamFeeder();
    }
}
