/*
 * Reads length-prefixed packets from serial port COM1 on a background thread and queues them for
 * callers of available and read. initialize opens and configures the port, then starts run on a
 * new thread. run reads an 8-byte header, takes the payload length from its last 4 bytes, reads
 * that many payload bytes, and puts header then body into dataQ. Both reads hold lock, so
 * terminate can only close the stream and port between reads.
 */
package ti.rta.uart;

import com.ti.rta.util.ByteBuffer;

import gnu.io.CommPortIdentifier;
import gnu.io.SerialPort;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import ti.rta.RTAFactory;

import xdc.rov.TargetDecoder;
import xdc.rov.TargetType;
import xdc.rta.IDataTransport;

public class DataTransport implements IDataTransport, Runnable {
    private InputStream inputStream;
    /**
     * Shared queue: the polling thread fills it and the read methods drain it.
     */
    private ByteBuffer dataQ = new ByteBuffer();
    private TargetDecoder dec = new TargetDecoder(TargetType.Endianess.LITTLE, 8);
    /**
     * Volatile because terminate sets it from another thread while run and readExactly check it.
     */
    private volatile boolean terminated = false;
    private final Object lock = new Object();
    private SerialPort serialPortCom1;

    /**
     * Counter that gives each open a distinct owner name, first "UART RTA (0)", then "UART RTA
     * (1)".
     */
    private static int id = 0;

    public int available() throws IOException {
        int avail = dataQ.available();
        RTAFactory.debugPrint("Available = " + avail);
        return avail;
    }

    public void initialize() throws Exception {

        RTAFactory.debugPrint("UART Initializing!");

        // Open the COM1 serial port
        CommPortIdentifier portIdCom1 =
            CommPortIdentifier.getPortIdentifier("COM1");
        // The 2000 ms argument is how long open waits for the port.
        serialPortCom1 =
            (SerialPort) portIdCom1.open("UART RTA (" + id++ + ")", 2000);
        RTAFactory.debugPrint(portIdCom1.getName() + " opened!");

        // Grab the input stream
        inputStream = serialPortCom1.getInputStream();

        // Configure the COM1 serial port
        serialPortCom1.setSerialPortParams(115200,
                                           SerialPort.DATABITS_8,
                                           SerialPort.STOPBITS_1,
                                           SerialPort.PARITY_NONE);

        serialPortCom1.setFlowControlMode(SerialPort.FLOWCONTROL_NONE);

        // Reads return now and then, so the polling thread sees a terminate
        serialPortCom1.enableReceiveTimeout(100);

        // Start the polling thread!
        Thread t = new Thread(this);
        // Started last, so inputStream is set and the port configured before run reads.
        t.start();
    }

    public int read(byte[] buffer, int offset, int len) throws IOException {
        RTAFactory.debugPrint("Read len = " + len);
        return dataQ.read(buffer, offset, len);
    }

    public int read(byte[] buffer, int offset, int len, int timeout)
        throws IOException {
        // Only -1 is accepted; then this acts like the three-argument read.
        if (timeout != -1) {
            throw new IOException("Timeout not supported!");
        }
        return dataQ.read(buffer, offset, len);
    }

    public void terminate() throws Exception {
        RTAFactory.debugPrint("UART DataTransport received terminate.");
        // Set before taking lock so the polling thread's readExactly loop stops after its current
        // read returns and gives the lock up.
        terminated = true;
        // the port is closed once the polling thread's read has ended
        synchronized (lock) {
            inputStream.close();
            serialPortCom1.close();
        }
    }

    public void run() {

        // the header is 8 bytes
        final int hSize = 8;

        while (true) {

            byte[] header = new byte[hSize];

            try {
                // atomically process incoming UART data!
                synchronized (lock) {
                    if (terminated) {
                        RTAFactory.debugPrint("Terminated, UART polling thread exiting.");
                        return;
                    }
                    // May return early with a partial header once terminated is set; the check
                    // before the body read then ends the thread.
                    readExactly(header);
                }
            } catch (IOException e) {
                System.out.println("Caught exception while polling UART!");
                e.printStackTrace();
                return;
            }

            // the payload size is in the last 4 bytes of the header
            int size = (int) dec.decodeBytes(header, 4, 4, false);
            if (size < 0) {
                System.out.println("Invalid UART packet size: " + size);
                return;
            }

            // the payload grows as its bytes arrive
            byte[] body;

            try {
                // atomically process incoming UART data!
                synchronized (lock) {
                    // The lock is released between header and body, so terminate may have closed
                    // the stream in that gap.
                    if (terminated) {
                        RTAFactory.debugPrint("Terminated, UART polling thread exiting.");
                        return;
                    }
                    body = readBody(size);
                }
            } catch (Exception e) {
                System.out.println("Caught exception while polling UART!");
                e.printStackTrace();
                return;
            }

            // For a size of 16 this logs a 24-byte packet.
            RTAFactory.debugPrint("    Polling retrieved " + (size + hSize) +
                                  " byte packet.");

            try {
                // Header goes in first so consumers read each packet in wire order.
                dataQ.put(header);
                dataQ.put(body);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

        }
    }

    private byte[] readBody(int size) throws IOException {
        // Payloads larger than 8192 bytes are read in chunks: size 20000 gives reads of 8192, 8192
        // and 3616. Size 0 skips the loop and returns an empty array.
        byte[] chunk = new byte[Math.min(size, 8192)];
        ByteArrayOutputStream out = new ByteArrayOutputStream(chunk.length);
        int remaining = size;
        while (remaining > 0) {
            // Short reads just loop; remaining never drops below zero because no read asks for
            // more than remaining.
            int read = inputStream.read(chunk, 0, Math.min(chunk.length, remaining));
            if (read < 0) {
                throw new IOException("End of stream reached!");
            }
            out.write(chunk, 0, read);
            remaining -= read;
        }
        return out.toByteArray();
    }

    private void readExactly(byte[] buffer) throws IOException {

        int off = 0;
        int remaining = buffer.length;
        int read = 0;

        do {
            // Each read may return fewer bytes than asked, so off advances by what arrived.
            read = inputStream.read(buffer, off, remaining);
            if (read < 0) {
                throw new IOException("End of stream reached!");
            }
            off += read;
            remaining -= read;
        } while (remaining > 0 && !terminated);
    }
}
