/*
 * Handles a packet holding a list of entries, and does so only when packet.n() is true. From each
 * entry it builds a record with avchat.i.b using field 10, skips entries that give null, and calls
 * e.a on the rest. Missed records also go through the session and e.a(record) steps. The long from
 * field 12 of every kept entry is gathered, and if any were gathered they go out together in one
 * packet tagged with bytes 9 and 11 through e_2.a().
 */
package com.netease.nimlib.avchat.a.a.a;

import com.netease.nimlib.avchat.a.c.a.n;
import com.netease.nimlib.avchat.e;
import com.netease.nimlib.d.b.i_2;
import com.netease.nimlib.d.d.e.i;
import com.netease.nimlib.d.e_2;
import com.netease.nimlib.p.h;
import com.netease.nimlib.sdk.avchat.constant.AVChatRecordState;

import java.util.ArrayList;
import java.util.List;

/**
 * 音视频呼叫记录回执的处理类
 */
public final class c extends i_2 {

    @Override
    public final void a(com.netease.nimlib.d.d.a_2 packet) {
        if (!packet.n()) {
            return;
        }
        i ack = (n) packet;
        List<Long> ids = new ArrayList<>(ack.a().size());
        for (com.netease.nimlib.push.packet.b.c record : ack.a()) {
            com.netease.nimlib.avchat.i recordInfo = com.netease.nimlib.avchat.i.b(record.c(10));
            if (recordInfo != null) {
                // The second argument is true for every state except Missed.
                e.a(recordInfo, recordInfo.getState() != AVChatRecordState.Missed);
                if (recordInfo.getState() == AVChatRecordState.Missed) {
                    // The session is looked up by the record's b() value as a string and, when
                    // found, passed to j.b.b as a one-element list. e.a(record) runs for Missed
                    // records whether or not a session was found.
                    com.netease.nimlib.p.a_2 session = (com.netease.nimlib.p.a_2) h.a(String.valueOf(recordInfo.b()));
                    if (session != null) {
                        ArrayList<com.netease.nimlib.p.a_2> sessions = new ArrayList<>();
                        sessions.add(session);
                        com.netease.nimlib.j.b.b(sessions);
                    }
                    e.a(recordInfo);
                }
                ids.add(record.e(12));
            }
        }
        // Nothing is sent when every entry gave null or the list was empty.
        if (!ids.isEmpty()) {
            com.netease.nimlib.d.c.d.a_2 ackPacket = new com.netease.nimlib.d.c.d.a_2();
            ackPacket.a((byte) 9);
            ackPacket.b((byte) 11);
            ackPacket.a(ids);
            e_2.a().a(ackPacket, com.netease.nimlib.d.f.b.d);
        }
    }
}
