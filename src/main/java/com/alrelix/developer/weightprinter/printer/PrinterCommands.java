package com.alrelix.developer.weightprinter.printer;

/**
 * ESC/POS commands for a 32-column Bluetooth receipt printer.
 */
public class PrinterCommands {
    private static final byte ESC = 0x1B;

    /**
     * ESC @: clears the print modes and alignment set before.
     */
    public static byte[] reset() {
        return new byte[]{ESC, '@'};
    }

    /**
     * ESC a n: 0 left, 1 centre, 2 right.
     */
    public static byte[] setAlignment(int alignment) {
        return new byte[]{ESC, 'a', (byte) alignment};
    }

    /**
     * ESC ! n, the print mode made from the flags (1 sets one), then the text's bytes in that
     * mode. All flags 0 give normal text.
     */
    public static byte[] formatText(String text, int smallFont, int emphasised, int doubleHeight,
                                    int doubleWidth, int underline) {
        int mode = (smallFont == 1 ? 0x01 : 0) | (emphasised == 1 ? 0x08 : 0)
                | (doubleHeight == 1 ? 0x10 : 0) | (doubleWidth == 1 ? 0x20 : 0)
                | (underline == 1 ? 0x80 : 0);
        byte[] textBytes = text.getBytes();
        byte[] command = new byte[3 + textBytes.length];
        command[0] = ESC;
        command[1] = '!';
        command[2] = (byte) mode;
        System.arraycopy(textBytes, 0, command, 3, textBytes.length);
        return command;
    }
}
