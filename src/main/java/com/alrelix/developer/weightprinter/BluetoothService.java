/*
 * Each position has its own slot in connectThreads and connectedThreads, so the scale and printer
 * links run independently but share one state value. connect() clears the position and starts a
 * ConnectThread. When the socket connects, connected() swaps it for a ConnectedThread that reads
 * until the stream fails and posts what it reads. A failure on either thread reports through
 * disconnected(). Every slot change happens under the service's lock, and a thread that reports
 * must still be the one in its slot, so reports from replaced or closed threads are dropped.
 */
package com.alrelix.developer.weightprinter;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Handler;

import com.alrelix.developer.weightprinter.storage.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.UUID;

/**
 * The app's serial links to its two Bluetooth devices: position 0 is the scale and position 1 the
 * printer. It reports to the handler: 1 a state change (state in arg1, and for 3 the device in
 * obj), 2 bytes read (count in arg1, bytes in obj), 4 a device connected, 5 a link failed or lost.
 */
public class BluetoothService {
    // The serial port profile that scales and receipt printers speak.
    private static final UUID SERIAL_PORT_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    // States: 0 none, 1 listen, 2 connecting, 3 connected.
    private int state = 0;
    /**
     * Worker threads post all messages here, and the handler's looper delivers them.
     */
    private final Handler handler;
    private final BluetoothAdapter adapter;
    /**
     * Indexed by position. Because connect() closes the position first and connected() clears the
     * connect slot, a position holds at most one of a ConnectThread or a ConnectedThread.
     */
    private final ConnectThread[] connectThreads = new ConnectThread[2];
    private final ConnectedThread[] connectedThreads = new ConnectedThread[2];

    public BluetoothService(Context context, Handler handler) {
        this.handler = handler;
        this.adapter = BluetoothAdapter.getDefaultAdapter();
    }

    public synchronized int getState() {
        return state;
    }

    private synchronized void setState(int state, BluetoothDevice device) {
        this.state = state;
        // arg2 is always -1. obj carries the device only when connected() reports state 3, and is
        // null otherwise.
        handler.obtainMessage(1, state, -1, device).sendToTarget();
    }

    public synchronized void start() {
        // Only moves from none to listen; a connecting or connected state is left as it is.
        if (state == 0) {
            setState(1, null);
        }
    }

    public synchronized void connect(BluetoothDevice device, int position) {
        // A connect already under way to the same device goes on.
        if (connectThreads[position] != null && connectThreads[position].device.equals(device)) {
            return;
        }
        // Closing first releases any old socket. The old thread's later failure report then no
        // longer matches its slot and is ignored.
        close(position);
        connectThreads[position] = new ConnectThread(device, position);
        connectThreads[position].start();
        // The state is shared by both positions, so this reports connecting even while the other
        // device stays connected.
        setState(2, null);
    }

    public synchronized boolean isConnected(int position) {
        return connectedThreads[position] != null;
    }

    /**
     * The thread is taken under the lock but written to outside it, so a slow write does not hold
     * up connect() or close(). With no link at this position, the bytes are dropped.
     */
    public void write(byte[] bytes, int position) {
        ConnectedThread thread;
        synchronized (this) {
            thread = connectedThreads[position];
        }
        if (thread != null) {
            thread.write(bytes);
        }
    }

    /**
     * The names of the connected devices by position, null where none is connected.
     */
    public synchronized String[] getConnectedDevices() {
        String[] names = new String[2];
        for (int i = 0; i < 2; i++) {
            if (connectedThreads[i] != null) {
                names[i] = connectedThreads[i].device.getName();
            }
        }
        return names;
    }

    public synchronized void stop() {
        close(0);
        close(1);
        // State is set directly, so no state message is sent. The closed threads' failure reports
        // find empty slots and send nothing.
        state = 0;
    }

    private synchronized void close(int position) {
        if (connectThreads[position] != null) {
            connectThreads[position].cancel();
            connectThreads[position] = null;
        }
        if (connectedThreads[position] != null) {
            connectedThreads[position].cancel();
            connectedThreads[position] = null;
        }
    }

    /**
     * Runs with the service lock already held by ConnectThread.run(). Handlers see message 1 with
     * state 3 and the device first, then message 4.
     */
    private synchronized void connected(BluetoothSocket socket, BluetoothDevice device, int position) {
        connectThreads[position] = null;
        connectedThreads[position] = new ConnectedThread(socket, device, position);
        connectedThreads[position].start();
        setState(3, device);
        handler.obtainMessage(4).sendToTarget();
    }

    // A failed connect or a lost link frees the position; the state falls back to listen unless
    // the other device is still connected.
    private synchronized void disconnected(Thread thread, int position) {
        // Matched by identity. A thread that close() already removed, or one replaced by a newer
        // connect, returns without a message.
        if (connectThreads[position] == thread) {
            connectThreads[position] = null;
        } else if (connectedThreads[position] == thread) {
            connectedThreads[position] = null;
        } else {
            return;
        }
        // After stop() the state stays 0. For example, losing the scale while the printer is
        // connected gives 3, and losing the last link gives 1.
        if (state != 0) {
            state = (connectedThreads[0] != null || connectedThreads[1] != null) ? 3 : 1;
        }
        handler.obtainMessage(5).sendToTarget();
    }

    private static void closeQuietly(BluetoothSocket socket) {
        try {
            socket.close();
        } catch (IOException e) {
            Logger.logError("close() of socket failed");
        }
    }

    private class ConnectThread extends Thread {
        private final BluetoothDevice device;
        private final int position;
        private BluetoothSocket socket;

        ConnectThread(BluetoothDevice device, int position) {
            this.device = device;
            this.position = position;
        }

        @Override
        public void run() {
            try {
                // RFCOMM socket for the serial port profile UUID.
                socket = device.createRfcommSocketToServiceRecord(SERIAL_PORT_UUID);
                // Discovery slows a connection down.
                adapter.cancelDiscovery();
                // Blocks until the link is up or fails. cancel() closing the socket from another
                // thread makes this throw.
                socket.connect();
            } catch (IOException | SecurityException e) {
                Logger.logError("connect failed: " + e);
                if (socket != null) {
                    closeQuietly(socket);
                }
                disconnected(this, position);
                return;
            }
            // Re-checked under the lock: while connect() blocked, close() or a newer connect() may
            // have replaced this thread, and then it must not register its link.
            synchronized (BluetoothService.this) {
                if (connectThreads[position] != this) {
                    return;
                }
                connected(socket, device, position);
            }
        }

        void cancel() {
            if (socket != null) {
                closeQuietly(socket);
            }
        }
    }

    private class ConnectedThread extends Thread {
        private final BluetoothSocket socket;
        private final BluetoothDevice device;
        private final int position;
        private InputStream inputStream;
        private OutputStream outputStream;

        ConnectedThread(BluetoothSocket socket, BluetoothDevice device, int position) {
            this.socket = socket;
            this.device = device;
            this.position = position;
            try {
                inputStream = socket.getInputStream();
                outputStream = socket.getOutputStream();
            } catch (IOException e) {
                Logger.logError("socket streams not available: " + e);
            }
        }

        @Override
        public void run() {
            // Each read fills at most 1024 bytes. A copy of just those bytes is posted because the
            // buffer is reused on the next read, for example a 20-byte reply posts arg1 20 and a
            // 20-byte array. One scale line may arrive split over several messages.
            byte[] buffer = new byte[1024];
            try {
                while (true) {
                    int count = inputStream.read(buffer);
                    // read() returns -1 at end of stream, which is treated like a lost link.
                    if (count < 0) {
                        throw new IOException("end of stream");
                    }
                    handler.obtainMessage(2, count, -1, Arrays.copyOf(buffer, count)).sendToTarget();
                }
            } catch (IOException | RuntimeException e) {
                Logger.logError("link lost: " + e);
                disconnected(this, position);
            }
        }

        /**
         * Synchronized so writes from two threads do not interleave their bytes on the same link.
         * Failures are only logged.
         */
        synchronized void write(byte[] bytes) {
            try {
                outputStream.write(bytes);
                outputStream.flush();
            } catch (IOException | RuntimeException e) {
                Logger.logError("write failed: " + e);
            }
        }

        /**
         * Closing the socket makes the blocked read in run() throw, which ends the thread.
         */
        void cancel() {
            closeQuietly(socket);
        }
    }
}
