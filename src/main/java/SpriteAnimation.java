/*
 * Plays layered sprite animations from frame tables, where each frame holds a duration and image
 * parts placed relative to the box origin. scroll is called on each update. It counts events from
 * a timer shared by all instances, steps frames through advanceFrame, and on key presses starts a
 * new sequence with setSequence. stateFlags bits set the direction, looping, ping-pong and hold.
 * Negative durations trigger a rise, drop or slide motion that pauses frame stepping. paint draws
 * the current frame's parts over the base drawing, and needs a sequence to be set first, because
 * frames starts null.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SpriteAnimation extends TextBox
{
    /**
     * offsetX and offsetY are added to every part position in paint. yShift is the vertical offset
     * driven by the rise and drop motions, and it returns to 0 when a motion ends.
     */
    public int offsetX, offsetY, yShift;
    /**
     * slideOffset is the horizontal offset added in paint, and slideDir is its step sign (-1 or
     * 1), both driven by the slide motion.
     */
    public int slideOffset, slideDir;
    /**
     * The current sequence, null until setSequence runs. After playRange its rows are the same
     * arrays as the source table's rows.
     */
    private int[][][] frames = null;
    private int frameIndex;
    /**
     * Counts timer events since the current frame began. It is reset by setSequence and after each
     * advance.
     */
    private int frameTicks;
    /**
     * Bits seen here: 2 steps backward; 4 calls toggleHold at the end; 8 bounces at both ends;
     * 0x100 wraps to the start; 0x10000 holds; 0x20000 makes toggleHold play frames 0-3 bouncing;
     * 0x2000000 and 0x4000000 mark the bounce turns; bits 28, 29 and 30 are the rise, drop and
     * slide motions.
     */
    private int stateFlags;
    
    /**
     * Static, so one timer paces every instance, and setSequence on any instance reconfigures it.
     */
    private static int frameTimer = TimerPool.start(100, 64, true);
    
    /**
     * Chooses which keys and which sequence tables scroll uses.
     */
    public boolean secondary;
    // Frame layout: {{duration}, {image, x, y}, {image, x, y}, ...}
    public static final int[][][] ANIM_IDLE = {
           {{10}, {57,7,2}, {61,13,11}},
           {{1},  {58,7,2}, {62,13,11}},
           {{1},  {57,7,2}, {62,13,11}},
           {{1},  {58,7,2}, {62,13,11}},
           {{1},  {57,7,2}, {62,13,11}},
           {{1},  {58,7,2}, {62,13,11}},
           {{1},  {57,7,2}, {62,13,11}},
           {{5},  {57,7,2}, {61,13,11}},
           {{1},  {57,7,2}, {61,13,11},{63,15,20}},
           {{1},  {57,7,2}, {61,13,11}},
           {{1},  {57,7,2}, {61,13,11},{63,15,20}},
           {{5},  {57,7,2}, {61,13,11}},
           {{1},  {59,7,2}},
           {{5},  {57,7,2}, {61,13,11}},
           {{1},  {60,7,2}},
           {{1},  {57,7,2}, {61,13,11}},
           {{1},  {59,7,2}},
           {{5},  {57,7,2}, {61,13,11}},
           {{1},  {60,7,2}},
           {{1},  {57,7,2}, {61,13,11}},
           {{1},  {59,7,2}},
           {{5},  {57,7,2}, {61,13,11}},
           {{1},  {57,7,2}, {61,13,11},{63,15,20}},
           {{1},  {57,7,2}, {61,13,11}},
           {{1},  {57,7,2}, {61,13,11},{63,15,20}},
           {{10}, {57,7,2}, {61,13,11}}
    };
    /**
     * A frame with duration d stays for d + 1 timer events, because scroll advances only once
     * frameTicks > d. The first frame here lasts 11 events and the last lasts 21.
     */
    public static final int[][][] ANIM_JUMP = {
           {{10},{64,7,2}},
           {{1}, {64,7,2}, {67,17,19}},
           {{1}, {64,7,2}},
           {{1}, {64,7,2}, {67,17,19}},
           {{5}, {64,7,2}},
           {{1}, {65,7,4}, {67,17,21}},
           {{1}, {66,7,2}, {67,17,19}},
           {{1}, {65,7,4}, {67,17,21}},
           {{1}, {66,7,2}, {67,17,19}},
           {{1}, {65,7,4}, {67,17,21}},
           {{1}, {66,7,2}, {67,17,19}},
           {{1}, {65,7,4}, {67,17,21}},
           {{1}, {66,7,2}, {67,17,19}},
           {{1}, {65,7,4}, {67,17,21}},
           {{1}, {66,7,2}, {67,17,19}},
           {{1}, {65,7,4}, {67,17,21}},
           {{1}, {66,7,2}, {67,17,19}},
           {{1}, {65,7,4}, {67,17,21}},
           {{1}, {66,7,2}, {67,17,19}},
           {{1}, {65,7,4}, {67,17,21}},
           {{1}, {66,7,2}, {67,17,19}},
           {{20},{64,7,2}}
    };
    public static final int[][][] ANIM_RUN = {
           {{5}, {68,7,2}, {71,15,14}},
           {{1}, {68,7,2}, {71,15,14},{70,16,21}},
           {{1}, {68,7,2}, {71,15,14}},
           {{1}, {68,7,2}, {71,15,14},{70,16,21}},
           {{4}, {68,7,2}, {71,15,14}},
           {{1}, {69,7,2}, {71,15,14},{73,16,22}},
           {{1}, {69,6,2}, {71,14,14},{74,15,22},{75,2,37}},
           {{1}, {68,8,2}, {71,16,14},{73,17,22},{76,2,37},{75,36,0}},
           {{1}, {69,6,2}, {71,14,14},{74,15,22},{75,2,37},{76,36,0},{75,0,8}},
           {{1}, {68,8,2}, {71,16,14},{73,17,22},{75,36,0},{76,0,8},{75,41,28}},
           {{1}, {69,6,2}, {71,14,14},{74,15,22},{75,2,37},{75,0,8},{76,41,28}},
           {{1}, {68,8,2}, {71,16,14},{73,17,22},{76,2,37},{75,36,0},{75,41,28}},
           {{1}, {69,6,2}, {71,14,14},{74,15,22},{75,2,37},{76,36,0},{75,0,8}},
           {{1}, {68,8,2}, {71,16,14},{73,17,22},{75,36,0},{76,0,8},{75,41,28}},
           {{1}, {69,6,2}, {71,14,14},{74,15,22},{75,2,37},{75,0,8},{76,41,28}},
           {{1}, {68,8,2}, {71,16,14},{73,17,22},{76,2,37},{75,36,0},{75,41,28}},
           {{1}, {69,6,2}, {71,14,14},{74,15,22},{75,2,37},{76,36,0},{75,0,8}},
           {{1}, {68,8,2}, {71,16,14},{73,17,22},{75,36,0},{76,0,8},{75,41,28}},
           {{1}, {69,6,2}, {71,14,14},{74,15,22},{75,2,37},{75,0,8},{76,41,28}},
           {{1}, {68,8,2}, {71,16,14},{73,17,22},{76,2,37},{75,36,0},{75,41,28}},
           {{1}, {69,6,2}, {71,14,14},{75,2,37},{76,36,0}},
           {{1}, {68,8,2}, {71,16,14},{75,36,0}},
           {{5}, {68,7,2}, {72,15,14}},
           {{4}, {69,7,2}, {72,15,14}},
           {{4}, {68,7,2}, {72,15,14}},
           {{4}, {69,7,2}, {72,15,14}},
           {{4}, {68,7,2}, {72,15,14}},
           {{1}, {68,7,2}, {72,15,14},{70,16,21}},
           {{1}, {68,7,2}, {72,15,14}},
           {{1}, {68,7,2}, {72,15,14},{70,16,21}},
           {{1}, {68,7,2}, {72,15,14}}
    };
    /**
     * Frames with only a body part, such as {{1}, {81,7,2}}, draw just that one image.
     */
    public static final int[][][] ATTACK = {
           {{1}, {77,7,2}, {83,23,24}, {86,18,25}, {85,14,11}},
           {{1}, {77,7,2}, {83,23,24}, {86,18,25}, {85,14,14}},
           {{1}, {77,7,2}, {83,23,24}, {86,18,25}, {85,14,11}},
           {{1}, {77,7,2}, {83,23,24}, {86,18,25}, {85,14,14}},
           {{1}, {77,7,2}, {83,23,24}, {86,18,25}, {85,14,11}},
           {{1}, {77,7,2}, {83,23,24}, {86,18,25}, {85,14,14}},
           {{1}, {77,7,2}, {83,23,24}, {86,18,25}, {85,14,11}},
           {{1}, {77,7,2}, {83,23,24}, {86,18,25}, {85,14,14}},
           {{1}, {77,7,2}, {83,23,24}, {86,18,25}, {85,14,11}},
           {{1}, {77,7,2}, {83,23,24}, {86,18,25}, {85,14,14}},
           {{5}, {77,7,2}, {83,23,24}, {86,18,25}, {85,14,11}},
           {{1}, {77,7,2}, {82,16,20}, {85,14,11}},
           {{1}, {77,7,2}, {83,23,24}, {86,18,25}, {85,14,11}},
           {{1}, {77,7,2}, {82,16,20}, {85,14,11}},
           {{5}, {77,7,2}, {83,23,24}, {86,18,25}, {85,14,11}},
           {{1}, {81,7,2}},
           {{1}, {78,7,2}},
           {{1}, {79,7,2}},
           {{1}, {78,7,2}},
           {{4}, {80,7,2}, {84,18,23}},
           {{1}, {80,7,2}},
           {{1}, {80,7,2}, {84,18,23}},
           {{1}, {80,7,2}},
           {{4}, {77,7,2}, {83,23,24}, {86,18,25}, {85,14,11}},
           {{1}, {77,7,2}, {83,23,24}, {86,18,25}, {85,14,11}},
           {{1}, {77,7,2}, {83,24,22}, {86,17,24}, {85,14,11}},
           {{1}, {77,7,2}, {83,26,23}, {86,17,26}, {85,14,11}},
           {{1}, {77,7,2}, {83,25,25}, {86,18,27}, {85,14,11}},
           {{1}, {77,7,2}, {83,23,24}, {86,18,25}, {85,14,11}},
           {{1}, {77,7,2}, {83,24,22}, {86,17,24}, {85,14,11}},
           {{1}, {77,7,2}, {83,26,23}, {86,17,26}, {85,14,11}},
           {{1}, {77,7,2}, {83,25,25}, {86,18,27}, {85,14,11}},
           {{5}, {77,7,2}, {83,23,24}, {86,18,25}, {85,14,11}}
    };
    public static final int[][][] ANIM_ALT_WALK = {
           {{1}, {87,7,8}, {92,33,11}},
           {{1}, {87,7,8}, {92,33,11},{90,35,15}},
           {{1}, {87,7,8}, {92,33,11}},
           {{1}, {87,7,8}, {92,33,11},{90,35,15}},
           {{1}, {87,7,8}, {92,33,11}},
           {{1}, {87,7,8}, {92,33,9}},
           {{1}, {87,7,8}, {92,33,11}},
           {{1}, {87,7,8}, {92,33,9}},
           {{1}, {87,7,8}, {92,33,11}},
           {{1}, {87,7,8}, {92,33,9}},
           {{1}, {87,7,8}, {92,33,11}},
           {{1}, {88,7,9}, {92,33,13},{91,35,17}},
           {{1}, {89,7,8}, {92,33,11},{91,35,15}},
           {{1}, {88,7,9}, {92,33,13},{91,35,17}},
           {{1}, {89,7,8}, {92,33,11},{91,35,15}},
           {{1}, {88,7,9}, {92,33,13},{91,35,17}},
           {{1}, {89,7,8}, {92,33,11},{91,35,15}},
           {{1}, {88,7,9}, {92,33,13},{91,35,17}},
           {{1}, {89,7,8}, {92,33,11},{91,35,15}},
           {{1}, {88,7,9}, {92,33,13},{91,35,17}},
           {{1}, {89,7,8}, {92,33,11},{91,35,15}},
           {{1}, {87,7,8}, {92,33,11},{91,35,15}},
           {{1}, {87,7,9}, {92,33,13},{91,35,17}},
           {{1}, {87,7,8}, {92,33,11},{91,35,15}},
           {{1}, {87,7,9}, {92,33,13},{91,35,17}},
           {{1}, {87,7,8}, {92,33,11},{91,35,15}},
           {{1}, {87,7,9}, {92,33,13},{91,35,17}},
           {{1}, {87,7,8}, {92,33,11},{91,35,15}},
           {{1}, {87,7,9}, {92,33,13},{91,35,17}},
           {{1}, {87,7,8}, {92,33,11}},
           {{1}, {87,7,8}, {92,33,11},{90,35,15}},
           {{1}, {87,7,8}, {92,33,11}},
           {{1}, {87,7,8}, {92,33,11},{90,35,15}},
           {{1}, {87,7,8}, {92,33,11}}
    };
    public static final int[][][] ANIM_ALT_ATTACK = {
           {{5}, {93,7,8}},
           {{1}, {93,7,8}, {98,35,15}},
           {{1}, {93,7,8}},
           {{1}, {93,7,8}, {98,35,15}},
           {{1}, {93,7,8}},
           {{1}, {93,7,8}, {99,35,15}},
           {{1}, {94,7,8}},
           {{10},{95,7,8}},
           {{1}, {94,7,8}},
           {{10},{93,7,8}, {99,35,15}},
           {{1}, {93,7,8}, {100,35,15}},
           {{1}, {96,7,8}, {100,35,15}},
           {{1}, {97,7,8}, {101,36,15}},
           {{1}, {97,7,8}, {100,35,15}},
           {{1}, {97,7,8}, {101,36,15}},
           {{1}, {97,7,8}, {100,35,15}},
           {{5}, {97,7,8}, {100,35,15}},
           {{1}, {97,7,8}, {101,36,15}},
           {{1}, {97,7,8}, {100,35,15}},
           {{1}, {97,7,8}, {101,36,15}},
           {{1}, {97,7,8}, {100,35,15}},
           {{4}, {97,7,8}, {100,35,15}},
           {{1}, {96,7,8}, {100,35,15}},
           {{1}, {93,7,8}, {100,35,15}},
           {{5}, {93,7,8}}
    };
    public static final int[][][] ANIM_ALT_JUMP = {
           {{10},{103,7,8},{109,32,7}},
           {{1}, {103,7,8},{109,32,7},{104,35,15}},
           {{1}, {103,7,8},{109,32,7}},
           {{1}, {103,7,8},{109,32,7},{104,35,15}},
           {{1}, {102,6,8},{108,34,11},{106,35,18}},
           {{1}, {103,8,8},{108,36,11},{107,36,15},{75,0,28}},
           {{1}, {103,6,8},{108,34,11},{106,35,18},{76,0,28},{75,47,0}},
           {{1}, {103,8,8},{108,36,11},{107,36,15},{75,0,28},{76,47,0},{75,0,0}},
           {{1}, {103,6,8},{108,34,11},{106,35,18},{75,47,0},{76,0,0},{75,48,29}},
           {{1}, {103,8,8},{108,36,11},{107,36,15},{75,0,28},{75,0,0},{76,48,29}},
           {{1}, {103,6,8},{108,34,11},{106,35,18},{76,0,28},{75,47,0},{75,48,29}},
           {{1}, {103,8,8},{108,36,11},{107,36,15},{75,0,28},{76,47,0},{75,0,0}},
           {{1}, {103,6,8},{108,34,11},{106,35,18},{75,47,0},{76,0,0},{75,48,29}},
           {{1}, {103,8,8},{108,36,11},{107,36,15},{75,0,28},{75,0,0},{76,48,29}},
           {{1}, {103,6,8},{108,34,11},{106,35,18},{76,0,28},{75,47,0},{75,48,29}},
           {{1}, {103,8,8},{108,36,11},{107,36,15},{75,0,28},{76,47,0},{75,0,0}},
           {{1}, {103,6,8},{108,34,11},{106,35,18},{75,47,0},{76,0,0},{75,48,29}},
           {{1}, {103,8,8},{108,36,11},{107,36,15},{75,0,28},{75,0,0},{76,48,29}},
           {{1}, {103,6,8},{108,34,11},{106,35,18},{76,0,28},{75,47,0},{75,48,29}},
           {{1}, {103,8,8},{108,36,11},{107,36,15},{75,0,28},{76,47,0}},
           {{1}, {103,6,8},{108,34,11},{106,35,18},{75,47,0}},
           {{1}, {103,7,8},{108,35,11},{105,35,15}},
           {{1}, {102,7,8},{108,35,11},{105,35,15}},
           {{1}, {103,7,8},{108,35,11},{105,35,15}},
           {{1}, {102,7,8},{108,35,11},{105,35,15}},
           {{1}, {103,7,8},{108,35,11},{105,35,15}},
           {{1}, {102,7,8},{108,35,11},{105,35,15}},
           {{1}, {103,7,8},{108,35,11},{105,35,15}},
           {{1}, {102,7,8},{108,35,11},{105,35,15}},
           {{5}, {102,7,8},{108,35,11}},
           {{1}, {102,7,8},{109,32,7},{104,35,15}},
           {{1}, {102,7,8},{109,32,7}},
           {{1}, {102,7,8},{109,32,7},{104,35,15}}
    };
    /**
     * Static, so the 3 set by a slide frame stays in effect for every instance and for later rise
     * and drop steps.
     */
    private static int frameSpeed = 4;
    /**
     * The first frame has no parts and draws nothing. The -1 duration on the next frame starts the
     * rise motion, and since frameTicks > -1 always holds, that frame is reached on the next
     * event.
     */
    public static final int[][][] TRANSITION_SHORT = {
           {{1}},
           {{-1}, {5,1,32}},
           {{1}, {5,1,37}},
           {{1}, {5,1,32}}
    };
    /**
     * The -2 frame starts the drop, the -3 frame starts the slide, and the -10 frames carry no
     * parts. paint uses the -10 at index 4 to keep the parts of frames 4, 5, 8 and 11 on screen
     * once they have been passed.
     */
    public static final int[][][] TRANSITION_LONG = {
           {{1}},
           {{-2},  {6,1,32}},
           {{1},  {6,1,27}},
           {{1},      {6,1,32}},
           {{-10}, {6,1,32}},
           {{-3}, {7,85,20}},
           {{-10}},
           {{5},  {9,8,56}},
           {{3},   {8,14,62}},
           {{-10}},
           {{5},  {13,85,56}},
           {{3},   {12,90,61}},
           {{-10}},
           {{5},  {11,9,80}},
           {{3},    {10,14,85}}
    };
    /**
     * Eight frames of one event each at a timer setting of 30. While this exact table is current,
     * scroll ignores the sequence keys.
     */
    public static final int[][][] DEATH_SEQUENCE = {
           {{1}, {29,14,45},{30,39,97},   {28,8,80},    {31,0,101},   {27,19,119},   {26,19,125},    {25,22,130},    {24,24,135}},
           {{1}, {29,14,47},{30,39,99},   {28,8,82},    {31,0,103},   {27,19,120},   {26,19,125},    {25,22,130},    {24,24,135}},
           {{1}, {29,14,50},{30,39,102},  {28,8,84},    {31,0,106},   {27,19,122},   {26,19,127},    {25,22,131},    {24,24,135}},
           {{1}, {29,14,52},{30,39,104},  {28,8,86},    {31,0,108},   {27,19,123},   {26,19,128},    {25,22,132},    {24,24,135}},
           {{1}, {29,14,53},{30,39,105},  {28,8,84},    {31,0,109},   {27,19,122},   {26,19,128},    {25,22,132},    {24,24,135}},
           {{1}, {29,14,50},{30,39,102},  {28,8,82},    {31,0,106},   {27,19,120},   {26,19,126},    {25,22,130},    {24,24,135}},
           {{1}, {29,14,46},{30,39,98},   {28,8,80},    {31,0,102},   {27,19,119},   {26,19,125},    {25,22,130},    {24,24,135}},
           {{1}, {29,14,42},{30,39,94},   {28,8,78},    {31,0,98},    {27,19,118},   {26,19,125},    {25,22,130},    {24,24,135}}
    };
    
    /**
     * frame is the starting index and is not checked against the sequence length. Flags replace
     * the previous flags outright rather than being combined with them.
     */
    public final void setSequence(int[][][] sequence, int flags, int frame)
    {
        // Runs before frames and stateFlags are replaced, so toggleHold sees the previous
        // sequence; any sequence or flags it sets are overwritten below. It runs before the timer
        // is set, so the default 100 of a playRange it starts does not stay.
        this.toggleHold();
        // The match is by reference, so a copy built by playRange, even of one of these tables,
        // always gets the setting of 100.
        if (sequence == TRANSITION_SHORT) {
            TimerPool.configure(frameTimer, 0, 30, 64, true);
        } else if (sequence == TRANSITION_LONG) {
            TimerPool.configure(frameTimer, 0, 20, 64, true);
        } else if (sequence == DEATH_SEQUENCE) {
            TimerPool.configure(frameTimer, 0, 30, 64, true);
        } else {
            TimerPool.configure(frameTimer, 0, 100, 64, true);
        }
        frames = sequence;
        stateFlags = flags;
        frameTicks = 0;
        frameIndex = frame;
    }

    /**
     * Copies the row references from index from through to inclusive; for example, 0 to 3 gives 4
     * rows. The copy then plays from its own index 0.
     */
    public final void playRange(int[][][] source, int flags, int from, int to) {
        int[][][] subSequence = new int[to - from + 1][][];
        int index = 0;
        for (int i = from; i <= to; i++) {
            subSequence[index] = source[i];
            index++;
        }
        setSequence(subSequence, flags, 0);
    }

    /**
     * Clears the hold bit 0x10000, which lets scroll step frames again.
     */
    public final void release() {
        stateFlags &= 0xFFFEFFFF;
    }

    /**
     * Clearing 0x20000 before playRange matters: the toggleHold inside the nested setSequence then
     * takes the else branch instead of recursing. The new sequence is the current one's frames 0-3
     * with flag 8, so it bounces over four frames. Otherwise it only sets the hold bit.
     */
    public final void toggleHold() {
        if ((stateFlags & 0x20000) != 0) {
            stateFlags &= 0xFFFDFFFF;
            this.playRange(frames, 8, 0, 3);
        } else {
            stateFlags |= 0x10000;
        }
    }

    /**
     * An active motion returns early and keeps frameIndex fixed, so the frame that started the
     * motion stays shown until the motion finishes.
     */
    private final void advanceFrame() {
        if ((stateFlags & 0x10000000) != 0) {
            yShift -= frameSpeed;
            // Rise: yShift starts at the image height and drops by frameSpeed each event until it
            // is below the first part's y. With height 60, y 32 and speed 4 it goes 56, 52 ... 32,
            // 28, then ends.
            if (yShift < frames[frameIndex][1][2]) {
                stateFlags &= 0xefffffff;
                yShift = 0;
            }
            return;
        } else if ((stateFlags & 0x20000000) != 0) {
            yShift += frameSpeed;
            // Drop: yShift starts at bounds.top minus the image height plus y and grows until it
            // reaches y - 40. With top 0, height 50 and y 32 it starts at -18 and goes -14, -10,
            // -6, then ends.
            if (yShift >= frames[frameIndex][1][2] - 40) {
                stateFlags &= 0xdfffffff;
                yShift = 0;
            }
            return;
        } else if ((stateFlags & 1 << 30) != 0) {
            yShift = 0;
            // Slide: it moves left until below -10, then right until back at 0. With getWidth()
            // 100, x 85 and speed 3 it goes 15, 12, ... -12, turns, climbs back to 0, then sets
            // the timer's second argument to 20.
            slideOffset += slideDir * frameSpeed;
            if (slideOffset < -10) {
                slideDir = 1;
                return;
            } else if (slideOffset >= 0 && slideDir > 0) {
                // 0xffffffff - (1 << 30) is the int mask with only bit 30 clear.
                stateFlags &= 0xffffffff - ((1 << 30));
                slideOffset = 0;
                TimerPool.configure(frameTimer, 0, 20, 64, true);
            }
            return;
        }

        // Bit 2 picks the direction for this step.
        if ((stateFlags & 2) == 0) {
            frameIndex++;
        } else {
            frameIndex--;
        }

        // Past the last frame: bit 0x100 wraps to 0. Otherwise the index stays on the last frame
        // and either reverses for a bounce (bit 8) or calls toggleHold (bit 4). With the flags
        // 0x20004 set by scroll, this starts the four-frame bounce.
        if (frameIndex >= frames.length) {
            if ((stateFlags & 0x100) != 0) {
                frameIndex = 0;
            } else {
                frameIndex--;
                if ((stateFlags & 8) != 0) {
                    stateFlags |= 2;
                    stateFlags |= 0x2000000;
                } else if ((stateFlags & 4) != 0) {
                    this.toggleHold();
                }
            }
        } else if (frameIndex < 0) {
            // This is an exact match, so the wrap to the last frame happens only when the flags
            // are exactly 0x202. Likewise the toggleHold below needs the flags to be exactly 2.
            if (stateFlags == 512+2) {
                frameIndex = frames.length - 1;
            } else {
                frameIndex = 0;
                // A bounce under flag 8 sets 0x2000000 at the end turn and 0x4000000 at the start
                // turn, then keeps going forward again.
                if ((stateFlags & 8) != 0) {
                    stateFlags &= 0xfffffffd;
                    stateFlags |= 0x4000000;
                } else if (stateFlags == 2) {
                    this.toggleHold();
                }
            }
        }

        // toggleHold runs only once all three bits 24, 25 and 26 are set. The bounce alone sets
        // only 25 and 26.
        if ((stateFlags & (1 << 24)) != 0 && (stateFlags & (1 << 25)) != 0 && (stateFlags & (1 << 26)) != 0) {
            this.toggleHold();
        }

        // These checks look at the frame just reached and are skipped while held. Since they
        // follow the index changes, the frames table and index may already belong to a sequence
        // that toggleHold has just started.
        if (frames[frameIndex][0][0] == -1 && (stateFlags & 0x10000) == 0) {
            stateFlags |= 1 << 28;
            yShift = GfxResources.images[frames[frameIndex][1][0]].getHeight();
        }

        if (frames[frameIndex][0][0] == -2 && (stateFlags & 0x10000) == 0) {
            stateFlags |= 1 << 29;
            yShift = super.bounds.top - GfxResources.images[frames[frameIndex][1][0]].getHeight() + frames[frameIndex][1][2];
        }

        if (frames[frameIndex][0][0] == -3 && (stateFlags & 0x10000) == 0) {
            stateFlags |= 1 << 30;
            frameSpeed = 3;
            slideDir = -1;
            // The slide starts the part the screen width minus its x to the right. The step size
            // becomes 3.
            slideOffset = (super.bounds.getWidth()) - frames[frameIndex][1][1];
        }
    }

    public final void paint(Graphics graphics, Rect area) 
    {
        // Holds the clip in force on entry. It is restored at the end, so the bounds clip set
        // below does not outlast this call.
        Rect saved = new Rect(graphics);
        if(null == area) {
            super.bounds.applyClip(graphics);
        } 
        // The base drawing comes first, so the sprite parts are drawn over it.
        super.paint(graphics, saved);
        
        int[][] frame = frames[frameIndex];
        int length = frame.length;
        Image[] images = GfxResources.images;
        
        // Only a sequence with more than 8 frames and a -10 duration at index 4, such as
        // TRANSITION_LONG, passes this test. Its kept parts use their raw coordinates, with no
        // offset, bounds, slide or shift added.
        if (frames.length > 8 && frames[4][0][0] == -10 && frameIndex >= 4) 
        {
            graphics.drawImage(images[frames[4][1][0]], frames[4][1][1], frames[4][1][2], Graphics.TOP | Graphics.LEFT);
            // Frame 5 is added only from index 6 on. While frame 5 is current it is drawn by the
            // loop below, with slideOffset applied.
            if (frameIndex >= 6) {
                graphics.drawImage(images[frames[5][1][0]], frames[5][1][1], frames[5][1][2], Graphics.TOP | Graphics.LEFT);
            }
            if (frameIndex >= 8) {
                graphics.drawImage(images[frames[8][1][0]], frames[8][1][1], frames[8][1][2], Graphics.TOP | Graphics.LEFT);
            }
            if (frameIndex >= 11) {
                graphics.drawImage(images[frames[11][1][0]], frames[11][1][1], frames[11][1][2], Graphics.TOP | Graphics.LEFT);
            }
        }
        
        // Example: bounds.left 10, offsetX 0 and slideOffset 15 put a part with x 85 at 110.
        int x = offsetX + super.bounds.left + slideOffset;
        int y = offsetY + super.bounds.top  + yShift;
        
        // Index 0 holds the duration, so parts start at 1, and later parts are drawn over earlier
        // ones.
        for (int part=1; part<length; part++) 
        {
            graphics.drawImage(images[frame[part][0]], x + frame[part][1], y + frame[part][2], Graphics.TOP | Graphics.LEFT);
        }
        
        saved.applyClip(graphics);
    }
    
    public SpriteAnimation(Rect area, boolean secondary)
    {
        super(area);
        this.secondary = secondary;
    }

    /**
     * Timer event 64 is the same value given to TimerPool for frameTimer.
     */
    public final void scroll()
    {
        if (frames != null && KeyInput.wasPressed(64)) 
        {
            // frameTicks keeps counting while held. After release, a frame that has already used
            // its time advances on the next event.
            frameTicks++;
            if (frameTicks > frames[frameIndex][0][0] && (stateFlags & 0x00010000) == 0) 
            {
                this.advanceFrame();
                frameTicks = 0;
            }
        }
        
        // The check is by reference, so only the DEATH_SEQUENCE table itself blocks the keys
        // below.
        if (frames == DEATH_SEQUENCE)
            return;
            
        if (secondary)
        {
            // Each key restarts its sequence with flags 0x20004: one forward pass, then toggleHold
            // bounces over the first four frames. When several keys arrive in one call, the last
            // sequence set wins. Keys 48 and 46 both start the walk.
            if (KeyInput.wasPressed(48)) {
                this.setSequence(ANIM_ALT_WALK, 0x00020004, 0);
                this.release();
            }
            if (KeyInput.wasPressed(49)) {
                this.setSequence(ANIM_ALT_JUMP, 0x00020004, 0);
                this.release();
            }
            if (KeyInput.wasPressed(46)) {
                this.setSequence(ANIM_ALT_WALK, 0x00020004, 0);
                this.release();
            }
            if (KeyInput.wasPressed(47)) {
                this.setSequence(ANIM_ALT_ATTACK, 0x00020004, 0);
                this.release();
            }
        } 
        else 
        {
            // Keys 50 to 53 do the same for the primary set of sequences.
            if (KeyInput.wasPressed(52)) {
                this.setSequence(ANIM_IDLE, 0x00020004, 0);
                this.release();
            }
            if (KeyInput.wasPressed(53)) {
                this.setSequence(ANIM_RUN, 0x00020004, 0);
                this.release();
            }
            if (KeyInput.wasPressed(50)) {
                this.setSequence(ANIM_JUMP, 0x00020004, 0);
                this.release();
            }
            if (KeyInput.wasPressed(51)) {
                this.setSequence(ATTACK, 0x00020004, 0);
                this.release();
            }
        }
    }
}
