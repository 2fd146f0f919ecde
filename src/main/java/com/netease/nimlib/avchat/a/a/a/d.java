/*
 * Dispatches incoming call packets by the code from q(), casting each one to its concrete packet
 * class. Codes 5, 7, 9, 12 and 15 become public SDK events posted under AVChatObserver keys, and
 * codes 5, 7 and 12 also update the record returned by avchat.d.a. Codes 1, 2, 13 and 14 fill an
 * avchat.c info object from packet fields, and codes 1 and 2 also build a Missed record. Codes 3,
 * 4, 6, 8 and 10 go to a(packet, extra) with little or no extra data.
 */
package com.netease.nimlib.avchat.a.a.a;

import com.netease.nimlib.avchat.AVChatObserver;
import com.netease.nimlib.avchat.a.b.a.i;
import com.netease.nimlib.avchat.a.c.a.h;
import com.netease.nimlib.avchat.a.c.a.l;
import com.netease.nimlib.avchat.a.c.a.o;
import com.netease.nimlib.avchat.b_2;
import com.netease.nimlib.avchat.e;
import com.netease.nimlib.avchat.f;
import com.netease.nimlib.avchat.g;
import com.netease.nimlib.c_2;
import com.netease.nimlib.d.b.i_2;
import com.netease.nimlib.d.e_2;
import com.netease.nimlib.sdk.avchat.constant.AVChatEventType;
import com.netease.nimlib.sdk.avchat.constant.AVChatRecordState;
import com.netease.nimlib.sdk.avchat.constant.AVChatType;
import com.netease.nimlib.sdk.avchat.model.AVChatCalleeAckEvent;
import com.netease.nimlib.sdk.avchat.model.AVChatCommonEvent;
import com.netease.nimlib.sdk.avchat.model.AVChatControlEvent;
import com.netease.nimlib.sdk.avchat.model.AVChatNotifyOption;
import com.netease.nimlib.sdk.avchat.model.AVChatOnlineAckEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 音视频数据通道下发事件的分发器
 */
public final class d extends i_2 {
    @Override
    public final void a(com.netease.nimlib.d.d.a_2 packet) {
        // There is no default branch, so a packet with any code not listed is dropped without
        // action.
        switch (packet.q()) {
            case 1:
                o starterPacket = (o) packet;
                i start = (i) b(starterPacket);
                // Case 1 always builds a Missed record: c_2.k() first, then start.d()'s accounts,
                // the type from start.e(), the current time, and start.f()'s extendMessage when
                // that option exists.
                com.netease.nimlib.avchat.i missed = new com.netease.nimlib.avchat.i();
                missed.a(AVChatType.typeOfValue(start.e()));
                List<String> accounts = new ArrayList<>();
                accounts.add(c_2.k());
                accounts.addAll(start.d());
                missed.a(accounts);
                missed.b(System.currentTimeMillis());
                missed.a(AVChatRecordState.Missed);
                AVChatNotifyOption defExtend = start.f();
                if (defExtend != null) {
                    missed.a(defExtend.extendMessage);
                }
                com.netease.nimlib.avchat.c chatInfo = null;
                // chatInfo is filled only when n() is true and start.h() is false, and in that
                // branch the missed record also takes starterPacket.a() and b(). When h() is true,
                // an avchat.a.b.a.d built from starterPacket.b() goes to e_2.a().a and chatInfo
                // stays null.
                if (starterPacket.n()) {
                    if (start.h()) {
                        e_2.a().a(new com.netease.nimlib.avchat.a.b.a.d(starterPacket.b()));
                    } else {
                        chatInfo = new com.netease.nimlib.avchat.c();
                        chatInfo.b(starterPacket.a());
                        chatInfo.c(starterPacket.d());
                        chatInfo.a(starterPacket.b());
                        chatInfo.c(starterPacket.g());
                        chatInfo.a(starterPacket.c());
                        chatInfo.a(starterPacket.e());
                        chatInfo.b(starterPacket.f());
                        chatInfo.a(false);
                        chatInfo.b(false);
                        missed.b(starterPacket.a());
                        missed.c(starterPacket.b());
                    }
                }
                // Both calls run on every path of this case, so a() may get a null chatInfo while
                // the Missed record still reaches e.a.
                a(starterPacket, chatInfo);
                e.a(missed, false);
                break;
            case 2:
                com.netease.nimlib.avchat.a.c.a.b starter = (com.netease.nimlib.avchat.a.c.a.b) packet;
                com.netease.nimlib.avchat.c info = new com.netease.nimlib.avchat.c();
                info.b(starter.e());
                info.a(AVChatType.typeOfValue(starter.c()));
                info.a(starter.d());
                info.a(starter.b());
                info.c(starter.f());
                info.c(starter.a());
                info.a(starter.g());
                info.b(starter.h());
                info.a(starter.i());
                // The flag pair here is (true, false), against (false, false) in case 1 and
                // (false, true) in case 14.
                info.a(true);
                info.b(false);
                // g.a_2.a.a(info) runs only when starter.o() is false. The Missed record below is
                // built either way.
                if (!starter.o()) {
                    g.a_2.a.a(info);
                    com.netease.nimlib.k.b.b.a_2.c("AVChatResponseHandler", "receive an online incoming call");
                }

                com.netease.nimlib.avchat.i starterMissed = new com.netease.nimlib.avchat.i();
                starterMissed.a(AVChatRecordState.Missed);
                starterMissed.a(AVChatType.typeOfValue(starter.c()));
                starterMissed.c(starter.d());
                starterMissed.b(starter.e());
                accounts = new ArrayList<>();
                // The account order is starter.b() then c_2.k(), the reverse of case 1.
                accounts.add(starter.b());
                accounts.add(c_2.k());
                starterMissed.a(accounts);
                starterMissed.a(info.getExtra());
                e.a(starterMissed, false);
                break;
            case 3:
                com.netease.nimlib.avchat.a.c.a.i calleeAck = (com.netease.nimlib.avchat.a.c.a.i) packet;
                // extra is built from calleeAck.a() only when n() is true. Otherwise null is
                // passed.
                f extra = calleeAck.n() ? new f(calleeAck.a()) : null;
                a(calleeAck, extra);
                break;
            // Codes 4, 6, 8 and 10 share one path: the packet is cast to avchat.a.c.a.d and handed
            // to a() with no extra, and a packet of another class under these codes throws
            // ClassCastException.
            case 4:
            case 6:
            case 8:
            case 10:
                a((com.netease.nimlib.avchat.a.c.a.d) packet, null);
                break;
            case 5:
                com.netease.nimlib.avchat.a.c.a.c ack = (com.netease.nimlib.avchat.a.c.a.c) packet;
                // When d() is true the event is CALLEE_ACK_AGREE, otherwise CALLEE_ACK_REJECT. It
                // is posted before any record is touched.
                AVChatCalleeAckEvent event = new AVChatCalleeAckEvent(ack.d() ? AVChatEventType.CALLEE_ACK_AGREE : AVChatEventType.CALLEE_ACK_REJECT,
                        new com.netease.nimlib.avchat.c(ack.c(), ack.a(), AVChatType.typeOfValue(ack.b())));

                com.netease.nimlib.j.a_2.a(AVChatObserver.class.getSimpleName() + "/observeCalleeAckNotification", event);

                com.netease.nimlib.avchat.i recordInfo = com.netease.nimlib.avchat.d.a(ack.c());
                // If no record is found, only the event goes out. Agree sets Success and stamps
                // d() with the current time. Reject sets Rejected, and only then is e.a's second
                // argument true.
                if (recordInfo != null) {
                    if (ack.d()) {
                        recordInfo.a(AVChatRecordState.Success);
                        recordInfo.d(System.currentTimeMillis());
                    } else {
                        recordInfo.a(AVChatRecordState.Rejected);
                    }
                    e.a(recordInfo, recordInfo.getState() == AVChatRecordState.Rejected);
                }
                break;
            case 7:
                com.netease.nimlib.avchat.a.c.a.g hangUp = (com.netease.nimlib.avchat.a.c.a.g) packet;
                // The type is UNKNOWN here, and hangUp.c() is passed as the fourth argument.
                AVChatCommonEvent notify = new AVChatCommonEvent(AVChatEventType.PEER_HANG_UP,
                        new com.netease.nimlib.avchat.c(hangUp.b(), hangUp.a(), AVChatType.UNKNOWN, hangUp.c()));
                com.netease.nimlib.j.a_2.a(AVChatObserver.class.getSimpleName() + "/observeHangUpNotification", notify);
                com.netease.nimlib.avchat.i info1 = com.netease.nimlib.avchat.d.a(hangUp.b());
                if (info1 != null) {
                    // A record with a non-zero duration keeps it and skips both e.a calls.
                    // Otherwise, when e() is false and c() is positive, the duration is
                    // (hangUp.c() - c()) / 1000 truncated: c() 1,000,000 and hangUp.c() 1,045,500
                    // give 45.
                    if (info1.getDuration() == 0) {
                        if (!info1.e() && info1.c() > 0) {
                            info1.a((int) ((hangUp.c() - info1.c()) / 1000));
                        }
                        e.a(info1, false);
                        e.a(info1);
                    }
                    // e.b runs for every state except Missed, including records that skipped the
                    // duration step.
                    if (info1.getState() != AVChatRecordState.Missed) {
                        e.b(info1);
                    }
                }
                break;
            case 9:
                com.netease.nimlib.avchat.a.c.a.e control = (com.netease.nimlib.avchat.a.c.a.e) packet;
                // Only the event is posted here, with control.b() as its extra argument, and no
                // record changes.
                AVChatControlEvent controlEvent = new AVChatControlEvent(AVChatEventType.CONTROL_NOTIFICATION,
                        new com.netease.nimlib.avchat.c(control.c(), control.a(), AVChatType.UNKNOWN), control.b());
                com.netease.nimlib.j.a_2.a(AVChatObserver.class.getSimpleName() + "/observeControlNotification", controlEvent);
                break;
            case 12:
                l onlineAck = (l) packet;
                // Follows case 5 with online-ack event types. The account is null, and
                // onlineAck.e() is passed as an extra argument.
                AVChatOnlineAckEvent onlineAckEvent = new AVChatOnlineAckEvent(onlineAck.d() ? AVChatEventType.CALLEE_ONLINE_CLIENT_ACK_AGREE : AVChatEventType.CALLEE_ONLINE_CLIENT_ACK_REJECT,
                        new com.netease.nimlib.avchat.c(onlineAck.b(), null, AVChatType.typeOfValue(onlineAck.c()), onlineAck.a()), onlineAck.e());

                com.netease.nimlib.j.a_2.a(AVChatObserver.class.getSimpleName() + "/observeOnlineAckNotification", onlineAckEvent);

                com.netease.nimlib.avchat.i onlineRecordInfo = com.netease.nimlib.avchat.d.a(onlineAck.b());
                // The record update matches case 5: agree gives Success and a time stamp, reject
                // gives Rejected and a true second argument to e.a.
                if (onlineRecordInfo != null) {
                    if (onlineAck.d()) {
                        onlineRecordInfo.a(AVChatRecordState.Success);
                        onlineRecordInfo.d(System.currentTimeMillis());
                    } else {
                        onlineRecordInfo.a(AVChatRecordState.Rejected);
                    }
                    e.a(onlineRecordInfo, onlineRecordInfo.getState() == AVChatRecordState.Rejected);
                }
                break;
            case 13:
                com.netease.nimlib.avchat.a.c.a.f conStar = (com.netease.nimlib.avchat.a.c.a.f) packet;
                // conStar.a() is wrapped in a b_2 and passed to a() as the extra.
                b_2 confExtra = new b_2();
                confExtra.a(conStar.a());
                a(conStar, confExtra);
                break;
            case 14:
                h conAck = (h) packet;
                com.netease.nimlib.avchat.a.b.a.e confInfo = (com.netease.nimlib.avchat.a.b.a.e) b(conAck);
                com.netease.nimlib.avchat.c confChatInfo = null;
                // confChatInfo stays null unless n() is true and confInfo.e() is false. The
                // c_2.k() entry of the conAck.c() map is read as a long, and the flag pair is
                // (false, true).
                if (conAck.n() && !confInfo.e()) {
                    confChatInfo = new com.netease.nimlib.avchat.c();
                    confChatInfo.b(conAck.a());
                    confChatInfo.c((long) conAck.c().get(c_2.k()));
                    confChatInfo.a(conAck.b());
                    confChatInfo.c(conAck.d());
                    confChatInfo.a(conAck.c());
                    confChatInfo.b(conAck.e());
                    confChatInfo.c(conAck.d());
                    confChatInfo.e(conAck.f());
                    confChatInfo.a(false);
                    confChatInfo.b(true);
                }
                a(conAck, confChatInfo);
                break;
            case 15:
                com.netease.nimlib.avchat.a.c.a.a_2 user = (com.netease.nimlib.avchat.a.c.a.a_2) packet;
                // The map from user.a() is posted unchanged under the uid-mapping key.
                Map map = user.a();
                com.netease.nimlib.j.a_2.a(AVChatObserver.class.getSimpleName() + "/observeUserAccountUidMappingNotification", map);
                break;
        }
    }
}
