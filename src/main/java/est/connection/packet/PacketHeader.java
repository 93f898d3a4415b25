/*
 * Reads, writes and validates the 7-byte frame header: only types 10, 20, 100 and 101, flags 0 to
 * 2, and a length up to 1000000 are accepted.
 */
package est.connection.packet;

public class PacketHeader {

    // header layout: type, flags, reserved, 4-byte big-endian length
    public static PacketHeader parse(byte[] buffer, int offset){

        byte type = buffer[offset + 0];
        byte flags = buffer[offset + 1];
        byte reserved = buffer[offset + 2];

        int size = 0;

        // Builds the length big-endian, so bytes 00 00 01 00 give 256; masking with 0xFF stops
        // negative bytes from sign-extending.
        for(int i = 0; i < 4; i++){
            int curByte = buffer[offset + 3 + i];
            curByte &= 0xFF;
            size = (size << 8) | curByte;
        }

        // A first length byte of 0x80 or more makes size negative, so that is rejected too.
        if(size < 0 || size > 1000000){
            return null;
        }
        if(type != 10
                && type != 20
                && type != 100
                && type != 101){
            return null;
        }
        if(flags != 0
                && flags != 1
                && flags != 2){
            return null;
        }

        PacketHeader header = new PacketHeader();
        header.type = type;
        header.flags = flags;
        header.reserved = reserved;
        header.length = size;

        return header;

    }

    /**
     * Performs the same checks as parse without allocating a header and returns the payload length
     * or -1; the reserved byte is not examined.
     */
    public static int readLength(byte[] buffer, int offset){

        byte type = buffer[offset + 0];

        if(type != 10
                && type != 20
                && type != 100
                && type != 101){
            return -1;
        }

        byte flags = buffer[offset + 1];

        if(flags != 0
                && flags != 1
                && flags != 2){
            return -1;
        }

        int size = 0;

        for(int i = 0; i < 4; i++){
            int curByte = buffer[offset + 3 + i];
            curByte &= 0xFF;
            size = (size << 8) | curByte;
        }

        if(size < 0 || size > 1000000){
            return -1;
        }

        return size;

    }

    public byte type;
    public byte flags;
    public byte reserved;
    public int length;

    public void writeTo(byte[] buffer){
        buffer[0] = type;
        buffer[1] = flags;
        buffer[2] = reserved;
        // fills in 4 bytes
        int size = length;
        int i;
        // Writes the low byte first into index 6 and works back to index 3, so length 256 gives 00
        // 00 01 00.
        for(i = 0; i < 4; i++){
            buffer[6-i] = (byte) size;
            size = size >> 8;
        }
    }

}
