/*
 * Moves a control by a fixed offset over a set time, after an optional delay. Each update advances
 * the clock by the frame time and places the target along an eased path; on completion it snaps
 * the target to the end point, fires any pending action and removes itself.
 */
package com.dorbeno.j2me.lib.gui;

import com.dorbeno.j2me.lib.gui.control.Control;
import com.dorbeno.j2me.lib.gui.layout.Screen;
import com.dorbeno.j2me.lib.sys.Application;
import com.dorbeno.j2me.lib.sys.NumberText;

public final class Transition {

        int elapsed;
        int duration;
        Control target;
        int pending;
        int startX;
        int startY;
        int deltaX;
        int deltaY;

        public Transition(int delay, int duration, Control item, int action, int deltaX, int deltaY) {

                // A negative start holds the target still for delay milliseconds, since positions
                // change only once elapsed is above zero.
                this.elapsed = -delay;
                this.duration = duration;
                this.target = item;
                this.pending = action;
                this.startX = target.bounds.x;
                this.startY = target.bounds.y;
                this.deltaX = deltaX;
                this.deltaY = deltaY;
        }

        public final void update() {

                elapsed += Application.deltaMs;
                if (elapsed > duration) {
                        if (pending > 0) {
                                Screen.instance.handleAction(pending);
                        }
                        Screen.removeTransition(this);
                        elapsed = duration;
                        target.bounds.x = (short) (startX + deltaX);
                        target.bounds.y = (short) (startY + deltaY);
                } else if (elapsed > 0) {

                        // This is reached only with 0 < elapsed <= duration, so duration is
                        // positive here; e.g. 250 of 1000 ms gives 250 * 4194304 / 1000 = 1048576.
                        int f = (int) (((long) elapsed << 22) / duration);
                        f = NumberText.ease(f);
                        // 16.16 fixed point products, rounded towards zero
                        target.bounds.x = (short) (startX + (f * deltaX < 0 ? -(-(f * deltaX) >> 16) : (f * deltaX) >> 16));
                        target.bounds.y = (short) (startY + (f * deltaY < 0 ? -(-(f * deltaY) >> 16) : (f * deltaY) >> 16));
                }
        }
}
