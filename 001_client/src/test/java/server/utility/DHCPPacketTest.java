/*
 * Checks that DHCPPacket parses a raw DHCP packet, writes it back as bytes and rejects malformed
 * input, and that DHCPServer answers a REQUEST with ACK or NACK depending on the address asked
 * for. Each test builds a fresh array from discover(), so changes made in one step never reach
 * another.
 */
package server.utility;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

/** The DHCP packet format that DHCPServer rests on. */
class DHCPPacketTest {

    /** A DISCOVER from MAC 00:11:22:33:44:55 with xid 1,2,3,4, a pad byte and option 50. */
    static byte[] discover() {
        // 240 bytes of fixed header and magic cookie, then 3 for the message-type option, 1 pad
        // byte, 6 for option 50 and 1 end marker: 251 in all.
        byte[] buf = new byte[240 + 3 + 1 + 6 + 1];
        buf[0] = 1; buf[1] = 1; buf[2] = 6;
        buf[4] = 1; buf[5] = 2; buf[6] = 3; buf[7] = 4;
        for (int i = 0; i < 6; i++)
            buf[28 + i] = (byte) (i * 0x11);
        // The DHCP magic cookie sits right before the options; the second test zeroes its first
        // byte to make the packet invalid.
        buf[236] = 99; buf[237] = (byte) 130; buf[238] = 83; buf[239] = 99;
        int pos = 240;
        // Option 53 is the message type and option 50 the requested address, each written as code,
        // length, value.
        buf[pos++] = 53; buf[pos++] = 1; buf[pos++] = DHCPPacket.DHCPDISCOVER;
        buf[pos++] = 0;
        buf[pos++] = 50; buf[pos++] = 4; buf[pos++] = 10; buf[pos++] = 1; buf[pos++] = 1; buf[pos++] = (byte) 200;
        buf[pos] = (byte) 255;
        return buf;
    }

    @Test
    void parsesAndBuildsTheSamePacket() {
        DHCPPacket pack = new DHCPPacket(discover());
        assertTrue(pack.valid);
        assertEquals(DHCPPacket.DHCPDISCOVER, pack.getType());
        assertEquals(1, pack.op);
        assertArrayEquals(new byte[] {1, 2, 3, 4}, pack.xid);
        assertEquals(0x55, pack.chaddr[5]);
        assertArrayEquals(new byte[] {10, 1, 1, (byte) 200}, pack.getOption(50));

        pack.op = 2;
        pack.clearOptions();
        pack.setType(DHCPPacket.DHCPOFFER);
        // With the options cleared and only the type set, the block holds the 240 header bytes, 3
        // for option 53 and the end marker at index 243, hence 244.
        byte[] block = pack.getByteBlock();
        assertEquals(244, block.length);
        assertEquals((byte) 255, block[243]);
        DHCPPacket back = new DHCPPacket(block);
        assertTrue(back.valid);
        assertEquals(2, back.op);
        assertEquals(DHCPPacket.DHCPOFFER, back.getType());
        assertArrayEquals(pack.chaddr, back.chaddr);
        assertNull(back.getOption(50));
    }

    @Test
    void refusesPacketsWithoutCookieOrWithTruncatedOptions() {
        byte[] buf = discover();
        buf[236] = 0;
        assertFalse(new DHCPPacket(buf).valid);
        assertFalse(new DHCPPacket(new byte[100]).valid);
        // 246 bytes end just after option 50's code and length byte, so its four address bytes are
        // missing.
        byte[] cut = new byte[246];
        System.arraycopy(discover(), 0, cut, 0, cut.length);
        assertFalse(new DHCPPacket(cut).valid);
    }

    @Test
    void aRenewingClientIsAcknowledgedAndAnotherAddressRefused() throws Exception {
        // respondToRequest is private, so it is called through reflection; it rewrites the packet
        // it is given into the answer.
        java.lang.reflect.Method respond = DHCPServer.class.getDeclaredMethod("respondToRequest", DHCPPacket.class);
        respond.setAccessible(true);
        DHCPServer server = new DHCPServer(new byte[] {10, 1, 1, 1});
        // 02:00:00:00:00:01 is listed in resource/DHCP-MAC.txt with 10.1.1.101
        DHCPPacket renew = new DHCPPacket(discover());
        System.arraycopy(new byte[] {2, 0, 0, 0, 0, 1}, 0, renew.chaddr, 0, 6);
        // With no options left, the only address on offer is ciaddr, the one listed for this MAC.
        renew.ciaddr = new byte[] {10, 1, 1, 101};
        renew.clearOptions();
        renew.setType(DHCPPacket.DHCPREQUEST);
        respond.invoke(server, renew);
        assertEquals(DHCPPacket.DHCPACK, renew.getType());
        assertArrayEquals(new byte[] {10, 1, 1, 101}, renew.yiaddr);

        DHCPPacket other = new DHCPPacket(discover()); // asks for 10.1.1.200
        System.arraycopy(renew.chaddr, 0, other.chaddr, 0, 6);
        other.setType(DHCPPacket.DHCPREQUEST);
        respond.invoke(server, other);
        assertEquals(DHCPPacket.DHCPNACK, other.getType());
    }
}
