/*
 * Runnable that runs a check on the owner's a_4; if it passes, it calls p.access$4800 with the
 * stored flag and clears the owner's c_3, otherwise it just returns.
 */
package com.baidu.android.pushservice.f;

import com.baidu.android.pushservice.a_2;

class q implements Runnable {

    final p b;

    q(p pVar, boolean flag) {
        this.b = pVar;
        this.a_4 = flag;
    }

    final boolean a_4;

    @Override
    public void run() {
        if (!com.baidu.frontia.base.b.a.b(this.b.a_4)) {
            if (a_2.a(this.b.a_4)) {
                // The log line is written only when a_2.a also holds; both branches return without
                // touching c_3.
                com.baidu.frontia.base.a.a.a.d("Statistics-BaseSender", "Network is not reachable!");
                return;
            }
            return;
        }
        p.access$4800(this.b, this.a_4);
        // c_3 is cleared only after access$4800 returns normally; the early returns leave it as it
        // was.
        this.b.c_3 = false;
    }
}
