/*
 * Runs every screen of a quiz game as one state machine: the onEnterN, onLeaveN and onArriveN
 * methods handle state N, build or change Carousel panels, and read integer key events from
 * KeyInput. Many of those events are raised by TimerPool timers or by pressKey in another handler.
 * advance updates the timers, runs the inherited state step, clears the keys and then updates each
 * panel, while paint draws panel slots 2, 1 and 0 in that order. Slot 0 holds the main content and
 * slot 1 the label bar, which setInfoLabels rebuilds and addStatusItem extends, so the bar must
 * exist before addStatusItem is called. Game progress lives in shared fields such as answerBits,
 * answeredCount and roundCount, in QuestLoader's cursor and in SaveFlags; saveProgress,
 * restoreProgress and clearProgress copy between them. State 0 loads all resources in small
 * chunks, one per onLeave0 call, before any menu appears.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Extends StateMachine, whose state and previousState fields many handlers read to vary what they
 * build. Most handlers share the same layout helpers (makeBox, buildSelector, buildSlider,
 * buildHeader) and differ only in text ids, key codes and panel capacities.
 */
public final class GameScreen extends StateMachine
{
    /**
     * Index of panel slot 0, which holds each screen's main content, not only a header; paint
     * draws it last, so it lies over the other slots.
     */
    public static final int PANEL_HEADER = 0;
    /**
     * Index of the slot for the label bar under area; several handlers set it to null so that no
     * labels show while a pop-up or reveal runs.
     */
    public static final int PANEL_BOTTOMBAR = 1;
    /**
     * Indexes into GfxResources.images for the two scroll marks that buildHeader and showQuestText
     * attach to scrollable text.
     */
    public static final int IMG_SCROLLBAR_TOP = 18;
    public static final int IMG_SCROLLBAR_BOTTOM = 19;

    /**
     * Static, and replaced by each new GameScreen; onLeave0 loads sounds through this instance,
     * while the other sound calls go through Screen's static members.
     */
    public static Screen screen;
    /**
     * One remembered selection per selector menu, indexed by currentItem: 0 for onEnter2, 1 for
     * onEnter5, 2 for onEnter34, 3 for onEnter11, 4 for onEnter12 and 5 for onEnter13. updateSlide
     * writes the chosen index here, buildSelector activates it on the next visit, and onEnter2 and
     * onEnter5 reset the slots of the menus reached from them.
     */
    private static int[] selections = new int[]
            {0, 0, 0, 0, 0, 0};
    /**
     * Slot of selections that the selector on screen reads and updateSlide writes; each selector's
     * onEnter sets it before calling buildSelector.
     */
    private static int currentItem = 0;
    /**
     * Three slots; advance updates and paint draws every slot that is not null, from index 2 down
     * to 0.
     */
    private Carousel[] panels = new Carousel[3];
    /**
     * Content area of 128 x 151 px; the label bar fills the rest of the 160 px high screen,
     * starting at area.bottom.
     */
    public final Rect area = new Rect( 0, 0, 128, 151 );
    /**
     * Id of the 10 s splash timer, or -1 when none runs; onEnter2 stops it if the splash was left
     * before it fired.
     */
    private static int splashTimer;
    /**
     * Background animation created by buildSelector; onEnter16 reuses it when it is not null and
     * creates one otherwise.
     */
    private SpriteAnimation animation;
    /**
     * Question shown by the question screens; choice is the highlighted choice and maxChoice the
     * number of choices, and moveChoice keeps choice between 0 and maxChoice - 1.
     */
    public static int questIndex = 0;
    public static int choice = 0;
    public static int maxChoice = -1;
    /**
     * True once updateHeader has added the answer box and its brackets to the current panel 0;
     * each question screen sets it to false before its first updateHeader call.
     */
    public boolean initialized;
    /**
     * Box in panel 0 whose text updateHeader replaces on every choice change.
     */
    public TextBox answerBox;
    /**
     * The loading screen counts one step per chunk read; onLeave0 compares loadSteps with this
     * total both to draw progress and to know when to leave.
     */
    public int TOTAL_LOAD_STEPS = 306;
    /**
     * Set to TOTAL_LOAD_STEPS + 1 once every reader is drained, which sends the next onLeave0 call
     * to its exit branch.
     */
    public int loadSteps = 0;
    /**
     * Template for the info page of text 12; onLeave0 fills in %V, %N and %v once loading ends,
     * and buildHeader puts the result in front of text 12.
     */
    public String midletInfo = "MIDlet Vendor:|%V||MIDlet Name:|%N||MIDlet Version:|%v||";
    /**
     * Set by onLeave4 once the 500 ms timer has raised 42; until then key 66 cannot end the splash
     * early.
     */
    private boolean allowQuickStart = false;
    private int quickStartTimer = -1;
    /**
     * Number of items in the current selector; updateSlide moves panel items 1 to
     * selectorItemCount.
     */
    public int selectorItemCount;
    /**
     * False while a selector's slide-in runs; updateSlide handles selection keys only once it is
     * true.
     */
    public boolean animationIsDone;
    /**
     * Repeating 35 ms timer raising 63 that drives the selector slide-in; created once while still
     * -1, then resumed by buildSelector and restarted and paused by updateSlide.
     */
    public int slideTimer = -1;
    /**
     * Per selector item, the item's left edge minus 100, filled by buildSelector; room for 10
     * items.
     */
    private final int[] itemTargets = new int[10];
    /**
     * Pixels each selector item has moved left, per item row and tick. With an item's left edge at
     * L, its x is L - offset: item 0 is at L on tick 0, L - 40 on tick 1 and L - 100 from tick 6.
     * Each row waits one tick longer than the row above, so the items enter one after another, and
     * row 5 reaches 100 only at its last index.
     */
    private final int[][] itemSlideOffsets = new int[][]
            {
                {
                    0, 40, 60, 70, 80, 90, 100, 100, 100, 100,
                    100, 100
                },
                {
                    0, 0, 40, 60, 70, 80, 90, 100, 100, 100,
                    100, 100
                },
                {
                    0, 0, 0, 40, 60, 70, 80, 90, 100, 100,
                    100, 100
                },
                {
                    0, 0, 0, 0, 40, 60, 70, 80, 90, 100,
                    100, 100
                },
                {
                    0, 0, 0, 0, 0, 40, 60, 70, 80, 90,
                    100, 100
                },
                {
                    0, 0, 0, 0, 0, 0, 40, 60, 70, 80, 90, 100
                }
            };
    /**
     * Distance per tick of the header above and the bottom box below their rest positions: 100 px
     * for the first three ticks, then shrinking to 0 at tick 8.
     */
    private final int[] boxSlideOffsets = new int[]
            {
                100, 100, 100, 80, 60, 40, 20, 10, 0
            };
    /**
     * Rest positions: row 0 for the selector header, row 1 for the bottom box, whose y
     * buildSelector and onEnter16 overwrite with that box's top.
     */
    private final int[][] boxRestPositions = new int[][]
            {
                {
                    0, -1
                },
                {
                    0, 0
                }
            };
    /**
     * Index into the slide tables, advanced once per 63 event by updateSlide.
     */
    private int slideTick;
    /**
     * Static, so the offset picked in onEnter10 holds for all dialog states of the same game.
     */
    public static byte roundDialogOffset;
    /**
     * Id of the repeating 25 ms timer that raises 66 for the dialog animation in onLeave10, or -1;
     * buildSlider restarts it when it already exists.
     */
    private int dialogTimer = -1;
    /**
     * Rest x and y of the left (row 0) and right (row 1) outline, recorded by buildSlider around
     * the 100 px push.
     */
    private int[][] outlineStarts = new int[][]
            {{0, 0}, {0, 0}};
    /**
     * Slide progress used by the outline and speaker phases; each item sits at its rest position
     * offset by 100 minus the entry, so 100 means at rest.
     */
    private int[] slideInSteps = new int[]
            {10, 20, 30, 40, 50, 60, 70, 80, 90, 100, 90, 100, 100, 100, 100, 100, 100};
    /**
     * 17 - 5 = 12. Phases 1 and 4 end at this index, which keeps dialogTick + 5 inside the
     * array in phase 4.
     */
    private final int dialogTickEnd = slideInSteps.length - 5;
    /**
     * Rest x and y of the left and right speaker animations; phase 4 raises them onto these
     * points.
     */
    private int[][] speakerPositions = new int[][]
            {{0, 10}, {74, 10}};
    /**
     * Tick count inside the current dialog phase, reset to 0 at each phase change and to -1 by
     * buildSlider.
     */
    private int dialogTick;
    /**
     * One bit per phase of the dialog animation: 1, 2, 4, 8, 16, then 32 when it is done.
     */
    private int dialogPhase;
    /**
     * Resting points of the left and right speech bubbles; the bubble of the silent side is placed
     * 150 px beyond its point, off the screen.
     */
    private final int[][] bubbleEndPosition = new int[][]
            {{10, 73}, {103, 73}};
    /**
     * Scratch reference to the panel item being moved; several animation steps reuse it.
     */
    public TextBox focusedItem;
    public TextBox rightOutline;
    /**
     * Questions answered in the current solo round, 0 to 10; with the question's category it gives
     * the bit index in onLeave22, and restoreProgress rebuilds it from the saved cursor.
     */
    public int answeredCount;
    /**
     * Finished solo rounds, 0 to 3; onLeave22 raises 87 instead of 85 once it reaches 3.
     */
    public int roundCount;
    /**
     * Set to 0, 1 or 2 by onLeave11 and read by onEnter18 to choose the question through
     * QuestLoader.getOffset.
     */
    public static int difficulty;
    /**
     * Result of the last answer check in onEnter24 or onEnter33; the reveal steps choose sound 8
     * or 9 from it.
     */
    public boolean correct;
    /**
     * Solo score built by onEnter16; onEnter17 places the graph marker from it and onArrive35
     * ranks it against the high scores.
     */
    public int currentScore;
    /**
     * Curve heights for half of the score graph, 26 entries rising to 71; onEnter17 draws them and
     * their mirror image and reads the marker height from them.
     */
    public final int[] curve = new int[]
            {0, 0, 1, 1, 2, 2, 3, 4, 5, 6, 7, 8, 9, 11, 14, 17, 22, 28, 35, 43, 52, 61, 67, 69, 70, 71};
    /**
     * Menu entry picked in onLeave12, or -1 before a pick; it selects the QuestLoader layout, the
     * extra right label in onEnter23, the right-answer pop-up in onEnter24 and one of the closing
     * dialogs in onEnter27.
     */
    public int pickIndex = -1;
    /**
     * Question number in the onEnter23 game, 0 for the first; at 14, the fifteenth question,
     * onLeave24 and onEnter25 end with 92 instead of 67.
     */
    public int roundNo;
    /**
     * Id of the timer used by the pop-up and reveal states 21, 24, 25 and 33, or -1 after it is
     * stopped.
     */
    private int timerId;
    /**
     * Right answers in the onEnter23 game, reset when that game starts from state 12; onEnter27
     * chooses the closing dialog from it.
     */
    public int streak;
    /**
     * Set by onEnter24; decides whether the reveal ends with 89 or 67.
     */
    private boolean showRightAnswer;
    /**
     * Duel setting from onLeave13: -1 before a pick, then 0, 1 or 2. onEnter29 multiplies the duel
     * scores by 1, 2 or 4 from it, and onArrive31 turns it into the QuestLoader layout.
     */
    public int mode = -1;
    /**
     * Duel question pair, 0 to 10, and whose turn it is within the pair: 0 for the player named in
     * inputA, 1 for inputB.
     */
    public int pairIndex = 0;
    public int pairSide = 0;
    /**
     * Solo play uses bits 0-29, duels bits 0-19. onArrive10 and onArrive31 clear it.
     */
    private static int answerBits = 0;
    /**
     * Duel scores of the players named in inputA and inputB, counted by onEnter29 and shown by
     * onEnter36.
     */
    public int scoreA;
    public int scoreB;
    /**
     * Duel name fields, created on the first visit to onEnter31 and kept afterwards, so typed
     * names stay between visits.
     */
    private T9TextField inputA = null;
    private T9TextField inputB = null;
    /**
     * Shared flag: on the names screen it tells whether field B has been activated, and in
     * onLeave35 whether the confirm item has been added.
     */
    static boolean inputChanged;
    /**
     * Name field of the high-score entry screen; onArrive35 reads it and then drops it.
     */
    private T9TextField nameInput;
    /**
     * Full size of the answer bubble that onLeave24 and onLeave33 widen from 0.
     */
    private int revealWidth;
    private int revealHeight;
    /**
     * Pixels missing from the bubble width on each reveal tick: the widths are full width minus
     * 60, 40, 30, 20 and then 0.
     */
    private final int[] slideDistances = new int[] { 60, 40, 30, 20, 0 };
    /**
     * States whose onEnter methods build an info page through buildHeader (8, 6 and 7); onEnter
     * gives those pages a framed bar in place of labels.
     */
    public int[] pageStates = new int[]{6, 8, 7};

    public GameScreen()
    {
        screen = new Screen();
    }

    /**
     * Indexes from 3 up are ignored; a valid index replaces any panel already in that slot.
     */
    public final void setPanel( Carousel panel, int index )
    {
        if( index < 3 )
        {
            panels[index] = panel;
        }
    }

    /**
     * Drops all three slots so the old panels can be collected before the next screen is built.
     */
    public final void clearPanels()
    {
        for( int i = 3; --i >= 0; )
        {
            panels[i] = null;
        }
        // Every clear sets MainCanvas.extendedKeys. onEnter31 and onEnter35 set it back to false.
        MainCanvas.extendedKeys = true;
        System.gc();
    }

    /**
     * One game tick. Timers update before the state step, so events they raise this tick are still
     * set during super.advance; keys are cleared after the state step, before the panels update,
     * and key bank 0 is selected again at the end.
     */
    public final void advance()
    {
        TimerPool.update();
        super.advance();
        KeyInput.clearKeys();
        for( int i = 3; --i >= 0; )
        {
            if( null != panels[i] )
            {
                panels[i].update();
            }
        }
        KeyInput.setBank( 0 );
    }

    /**
     * CMIDlet.painting blocks a nested call: a paint that starts while it is set returns at once.
     * Slot 2 is drawn first and slot 0 last, so slot 0 appears on top.
     */
    public final void paint( Graphics g )
    {
        if( CMIDlet.painting )
        {
            return;
        }
        CMIDlet.painting = true;
        for( int i = 3; --i >= 0; )
        {
            if( null != panels[i] )
            {
                panels[i].paint( g );
            }
        }
        CMIDlet.painting = false;
    }

    public final void setInfoLabels( String leftText, int leftKeycode, String rightText, int rightKeycode )
    {
        // The bar covers y 151 to 160, directly under area. Each call replaces panel 1 with a new
        // bar.
        Carousel panel = new Carousel( 3, new Rect( 0, area.bottom, 128, 160 ), null, null );
        setPanel( panel, PANEL_BOTTOMBAR );
        // A null text leaves that side without a button; each text becomes an IconButton carrying
        // its key code.
        if( null != leftText )
        {
            panel.addItem( IconButton.createLeft( leftText, 37, leftKeycode ), 0 );
        }
        if( null != rightText )
        {
            panel.addItem( IconButton.createRight( rightText, 38, rightKeycode ), 0 );
        }
    }

    /**
     * Adds an invisible IconButton that carries keyCode and command, centred in the bar. With slot
     * 1 empty it does nothing; each call in this class follows a setInfoLabels call that builds
     * the bar.
     */
    public final void addStatusItem( int keyCode, int command )
    {
        Carousel bottomBar = panels[PANEL_BOTTOMBAR];
        if( null == bottomBar )
        {
            return;
        }
        TextBox icon = IconButton.create( 0, 1, null, 39, keyCode, command, 0 );
        icon.visible = false;
        icon.bounds.centerHorizontally( panels[PANEL_BOTTOMBAR].origin, false );
        bottomBar.addItem( icon, 0 );
    }

    /**
     * Builds a slide-in menu panel. Item order is the header (item 0), the icons (items 1 to n),
     * the animation and last the bottom box, which updateSlide relies on. Capacity is n + 3, plus
     * 1 when n is under 6: five items give 9 slots, six items also give 9.
     */
    public final Carousel buildSelector( int[] itemLabels, int[] itemTexts, int[] basketTexts, int selectedIndex )
    {
        // Rows are one pixel taller than image 14.
        int iconHeight = GfxResources.images[14].getHeight() + 1;
        int startY = 52;
        final int itemCount = itemLabels.length;
        int panelItems = itemCount + (itemCount < 6 ? 1 : 0) + 3;
        final IconButton[] icons = new IconButton[itemCount];
        selectorItemCount = itemCount;
        Carousel panel = new Carousel( panelItems, area, null, null );
        // The timer is created only while slideTimer is still -1; later selectors reuse it.
        if( slideTimer < 0 )
        {
            slideTimer = TimerPool.start( 35, 63, true );
        }
        TextBox headerTextBox = TextBox.fromImage( 20 );
        TextBox emptyBox = TextBox.fromImage( 21 );
        // The header starts 101 px up. Row 0 of boxRestPositions leaves it at y -1
        // when the slide ends.
        headerTextBox.bounds.translate( 0, -101 );
        // The bottom box height changes by (2 - n) rows plus 1 px, e.g. expand(0, 1 - 3 *
        // iconHeight) for five items; it is then aligned to the panel bottom and its background
        // shifted to the box's foot.
        emptyBox.bounds.expand( 0, (2 - itemCount) * iconHeight + 1 );
        emptyBox.bounds.alignBottom( panel.origin );
        emptyBox.backgroundArea.translate( 0, emptyBox.bounds.getHeight() - emptyBox.backgroundArea.getHeight() - 1 );
        // The aligned top becomes the rest position before the box is pushed 100 px down, where
        // updateSlide starts it.
        boxRestPositions[1][1] = emptyBox.bounds.top;
        emptyBox.bounds.translate( 0, 100 );
        panel.addItem( headerTextBox, 5 );
        for( int i = 0; i < itemCount; i++ )
        {
            // Icons start at startY 52 and each further row lies iconHeight px lower.
            icons[i] = IconButton.create( 155, startY, TextResources.getText( itemLabels[i] ), 14, 82, itemTexts[i], 1 );
            startY += iconHeight;
            // Without a caption array every caption is null, so updateSlide ignores picks; a
            // shorter array leaves later icons' captions as create made them.
            if( null == basketTexts )
            {
                icons[i].caption = null;
            }
            else if( basketTexts.length > i )
            {
                icons[i].caption = TextResources.getText( basketTexts[i] );
            }
            // The remembered entry becomes active and the header shows its caption, centred in a
            // 40 px band.
            if( i == selectedIndex )
            {
                icons[i].setActive( true );
                headerTextBox.alignment = 1;
                headerTextBox.setText( icons[i].caption, new Rect( 49, 0, 106, 50 ), 1, true );
                headerTextBox.textArea.centerVertically( new Rect( 0, 0, 1, 40 ), true );
            }
            // Stores the rest x minus 100; updateSlide adds the 100 back.
            itemTargets[i] = icons[i].bounds.left - 100;
            panel.addItem( icons[i], 0 );
            slideTick = 0;
        }
        // The slide timer now raises 63 every 35 ms for updateSlide.
        TimerPool.resume( slideTimer );
        animation = new SpriteAnimation( new Rect( 0, 0, 128, 160 ), false );
        animation.setSequence( SpriteAnimation.DEATH_SEQUENCE, 256, 0 );
        panel.addItem( animation, 4 );
        panel.addItem( emptyBox, 5 );
        // Keeps the menu inert until updateSlide finishes the slide.
        animationIsDone = false;
        return panel;
    }

    /**
     * Builds an info page: it clears all panels, adds a bar whose right button uses text 1 and key
     * 74, a framed box, the title aligned right, and the body text. Text 12 is shown after the
     * filled-in midletInfo.
     */
    public final Carousel buildHeader( int titleText, int infoText )
    {
        clearPanels();
        setInfoLabels( null, -1, TextResources.getText( 1 ), 74 );
        Carousel header = new Carousel( 5, area, null, null );
        TextBox border = makeBox( 42, 43, 6861315, 116, area.bottom - 10 );
        border.bounds.center( area, true );
        header.addItem( border, 5 );
        TextBox title = TextBox.fromString( TextResources.getText( titleText ) );
        title.bounds.alignRight( area );
        title.bounds.translate( -5, 4 );
        title.bounds.expand( 0, 1 );
        header.addItem( title, 2 );
        TextBox body = new TextBox( border.bounds );
        // This local area hides the field: it is the text rectangle in the box's own coordinates,
        // the box size shrunk by expand(-8, -27) and shifted by (4, 15).
        Rect area = new Rect( 0, 0, body.bounds.getWidth(), body.bounds.getHeight() );
        area.expand( -8, -27 );
        area.translate( 4, 15 );
        body.setText( (infoText != 12) ? TextResources.getText( infoText ) : midletInfo + TextResources.getText( infoText ), area, 0, false );
        // Long text gets scroll marks: image 18 inside the top-left corner and image 19 inside the
        // bottom-right corner, each 1 px in; the top one starts hidden.
        if( body.scrollable )
        {
            body.setBackground( new Rect( 1, 1, 1 + GfxResources.images[IMG_SCROLLBAR_TOP].getWidth(), 1 + GfxResources.images[IMG_SCROLLBAR_TOP].getHeight() ), 0xFF00FF, IMG_SCROLLBAR_TOP );
            body.backgroundVisible = false;
            body.setHighlight( new Rect( body.bounds.getWidth() - 1 - GfxResources.images[IMG_SCROLLBAR_BOTTOM].getWidth(), body.bounds.getHeight() - 1 - GfxResources.images[IMG_SCROLLBAR_BOTTOM].getHeight(), body.bounds.getWidth() - 1, body.bounds.getHeight() - 1 ), 0xFF00FF, IMG_SCROLLBAR_BOTTOM, true );
        }
        header.addItem( body, 3 );
        setPanel( header, PANEL_HEADER );
        return header;
    }

    /**
     * Adds a 116 x 120 box 6 px below the top of area with the question text inside, using the
     * same insets and scroll marks as buildHeader; short text is centred vertically in the box
     * instead.
     */
    public final void showQuestText( int question, Carousel panel )
    {
        String questionText = TextResources.getText( QuestLoader.getQuestionText( question ) );
        TextBox title = makeBox( 42, 43, 6861315, 116, 120 );
        title.bounds.centerHorizontally( area, false );
        title.bounds.translate( 0, 6 );
        panel.addItem( title, 5 );
        TextBox message = new TextBox( title.bounds );
        Rect contentArea = new Rect( 0, 0, message.bounds.getWidth(), message.bounds.getHeight() );
        contentArea.expand( -8, -27 );
        contentArea.translate( 4, 15 );
        message.setText( questionText, contentArea, 0, true );
        message.alignment = 1;
        if( message.scrollable )
        {
            message.setBackground( new Rect( 1, 1, 1 + GfxResources.images[IMG_SCROLLBAR_TOP].getWidth(), 1 + GfxResources.images[IMG_SCROLLBAR_TOP].getHeight() ), 0xFF00FF, IMG_SCROLLBAR_TOP );
            message.backgroundVisible = false;
            message.setHighlight( new Rect( message.bounds.getWidth() - 1 - GfxResources.images[IMG_SCROLLBAR_BOTTOM].getWidth(), message.bounds.getHeight() - 1 - GfxResources.images[IMG_SCROLLBAR_BOTTOM].getHeight(), message.bounds.getWidth() - 1, message.bounds.getHeight() - 1 ), 0xFF00FF, IMG_SCROLLBAR_BOTTOM, true );
        }
        else
        {
            message.textArea.centerVertically( title.bounds, false );
        }
        panel.addItem( message, 3 );
    }

    public final void updateHeader( int question, int selectedId )
    {
        // Text of choice selectedId for this question; an empty text leaves the answer box as it
        // was.
        final int answerText = QuestLoader.getChoiceText( question, selectedId );
        final String title = TextResources.getText( answerText );
        // The answer box is built once per question panel. Callers reset initialized after
        // replacing panel 0, so that answerBox belongs to the current panel.
        if( !initialized )
        {
            Carousel panel = panels[PANEL_HEADER];
            // A 100 x 20 box 2 px above the bottom of area, with bracket images 17 and 16 placed 2
            // px inside its right and left edges.
            TextBox headerBox = makeBox( 40, 41, 8686745, 100, 20 );
            headerBox.bounds.centerHorizontally( area, false );
            headerBox.bounds.alignBottom( area );
            headerBox.bounds.translate( 0, -2 );
            panel.addItem( headerBox, 5 );
            TextBox rightBracket = TextBox.fromImage( 17 );
            rightBracket.bounds.alignRight( headerBox.bounds );
            rightBracket.bounds.centerVertically( headerBox.bounds, false );
            rightBracket.bounds.translate( -2, 0 );
            panel.addItem( rightBracket, 0 );
            TextBox leftBracket = TextBox.fromImage( 16 );
            leftBracket.bounds.alignLeft( headerBox.bounds );
            leftBracket.bounds.centerVertically( headerBox.bounds, false );
            leftBracket.bounds.translate( 2, 0 );
            panel.addItem( leftBracket, 0 );
            initialized = true;
            answerBox = headerBox;
        }
        if( !"".equals( title ) )
        {
            // The text rectangle is centred on the answer box in panel coordinates, then moved by
            // the box's left and top so it is given relative to the box, as in buildHeader.
            Rect area = new Rect( title, 0 );
            area.centerVertically( answerBox.bounds, false );
            area.centerHorizontally( answerBox.bounds, false );
            area.translate( -answerBox.bounds.left, -answerBox.bounds.top );
            answerBox.setText( title, area, 0, false );
        }
    }

    /**
     * Creates a width x height TextBox with a bgColor background and a highlight anchored to its
     * bottom-right corner, sized from the right and bottom of a Rect built from borderColor.
     */
    public final TextBox makeBox( int textColor, int borderColor, int bgColor, int width, int height )
    {
        TextBox box = new TextBox( new Rect( 0, 0, width, height ) );
        box.setBackground( null, bgColor, textColor );
        Rect border = new Rect( borderColor );
        box.setHighlight( new Rect( width - border.right, height - border.bottom, width, height ), bgColor, borderColor, true );
        return box;
    }

    /**
     * Wraps in both directions: with maxChoice 4, key 60 moves 3 to 0 and key 61 moves 0 to 3.
     * Returns true only when the choice changed, so callers redraw only then.
     */
    public final boolean moveChoice()
    {
        if( KeyInput.wasPressed( 60 ) )
        {
            choice++;
            if( choice == maxChoice )
            {
                choice = 0;
            }
            return true;
        }
        if( KeyInput.wasPressed( 61 ) )
        {
            choice--;
            if( -1 == choice )
            {
                choice += maxChoice;
            }
            return true;
        }
        return false;
    }

    public final void handleInput()
    {
        // Keys 14 and 15 are mapped onto 61 and 60 before moveChoice reads them, so either pair of
        // keys moves the choice.
        KeyInput.mapKey( 14, 61 );
        KeyInput.mapKey( 15, 60 );
        if( moveChoice() )
        {
            updateHeader( questIndex, choice );
        }
    }

    /**
     * First state: mutes sound, shows image 3 centred and a 10 px progress bar at the screen
     * bottom, and opens every resource reader; onLeave0 does the reading.
     */
    public final void onEnter0()
    {
        Screen.muted = true;
        clearPanels();
        GfxResources.loadImage( 3 );
        TextBox background = TextBox.fromImage( 3 );
        background.bounds.center( area, false );
        TextBox statusBar = new TextBox( new Rect( 0, 0, 128, 10 ) );
        final int barHeight = statusBar.bounds.bottom - statusBar.bounds.top;
        statusBar.bounds.translate( 0, 160 - barHeight );
        statusBar.setBackground( new Rect( 0, 0, statusBar.bounds.right - 1, barHeight - 1 ), 6861315, -1 );
        // The bar's highlight starts 0 px wide; onLeave0 widens it as loading progresses.
        statusBar.setHighlight( new Rect( 0, 2, 0, barHeight - 2 ), 6861315, -1, true );
        statusBar.highlightArea.centerHorizontally( statusBar.bounds, true );
        statusBar.enabled = true;
        Carousel loadBar = new Carousel( 2, new Rect( 0, 0, 128, 160 ), null, null );
        loadBar.addItem( background, 5 );
        loadBar.addItem( statusBar, 0 );
        setPanel( loadBar, PANEL_HEADER );
        try
        {
            TextResources.open();
            GfxResources.open();
            Screen.open();
            QuestLoader.open();
            DialogLoader.open();
        }
        catch( IOException e )
        {
        }
    }

    /**
     * Called once per tick while loading. Each call reads one chunk from the first reader that
     * still has data, in the order text, images, sounds, questions, dialogs, then redraws the bar;
     * text reads up to 10 entries and questions up to 5 per step. An exception ends the chunk
     * without counting it.
     */
    public final void onLeave0()
    {
        if( TOTAL_LOAD_STEPS > loadSteps )
        {
            try
            {
                if( TextResources.hasNext() )
                {
                    for( int i = 0; i < 10 && TextResources.readNext(); i++ )
                    {
                        ;
                    }
                    loadSteps++;
                }
                else if( GfxResources.hasNext() )
                {
                    if( GfxResources.loadNext() )
                    {
                        loadSteps++;
                    }
                }
                else if( Screen.hasMoreSounds() )
                {
                    if( screen.loadNextSound() )
                    {
                        loadSteps++;
                    }
                }
                else if( QuestLoader.hasMore() )
                {
                    for( int i = 0; i < 5 && QuestLoader.loadNext(); i++ )
                    {
                        ;
                    }
                    loadSteps++;
                }
                else if( DialogLoader.hasMore() )
                {
                    if( DialogLoader.loadNext() )
                    {
                        loadSteps++;
                    }
                }
                else
                {
                    // With every reader drained, closes them, loads the saved data and fills in
                    // midletInfo.
                    QuestLoader.close();
                    GfxResources.close();
                    TextResources.close();
                    DialogLoader.close();
                    Screen.close();
                    SaveFlags.load();
                    String property = null;
                    // Replace the %V, %N and %v placeholders with the MIDlet properties
                    StringBuffer buffer = new StringBuffer( midletInfo );
                    // Each placeholder is cut out and replaced by its MIDlet property, or by a
                    // fixed text when the property is null; any other % pair stays as it is.
                    for( int i = 0; i < buffer.length(); i++ )
                    {
                        if( buffer.charAt( i ) == '%' )
                        {
                            if( buffer.charAt( i + 1 ) == 'V' )
                            {
                                buffer.delete( i, i + 2 );
                                property = CMIDlet.instance.getAppProperty( "MIDlet-Vendor" );
                                buffer.insert( i, (null != property) ? property : "Example Games" );
                            }
                            else if( buffer.charAt( i + 1 ) == 'N' )
                            {
                                buffer.delete( i, i + 2 );
                                property = CMIDlet.instance.getAppProperty( "MIDlet-Name" );
                                buffer.insert( i, (null != property) ? property : "Example IQ Booster" );
                            }
                            else if( buffer.charAt( i + 1 ) == 'v' )
                            {
                                buffer.delete( i, i + 2 );
                                property = CMIDlet.instance.getAppProperty( "MIDlet-Version" );
                                buffer.insert( i, (null != property) ? property : "1.0.1" );
                            }
                        }
                    }
                    midletInfo = buffer.toString();
                    loadSteps = TOTAL_LOAD_STEPS + 1;
                }
            }
            catch( Exception e )
            {
            }
            // Item 1 of the loading panel is the bar. Example with bar bounds 0 to 128 at step
            // 153: 50 percent, barWidth 0 + 124 * 50 / 100 = 62, highlight width (66 / 14) * 14 =
            // 56, so the bar grows in 14 px blocks and is then centred.
            TextBox statusBar = panels[PANEL_HEADER].getItem( 1 );
            int progressPercent = loadSteps * 100 / TOTAL_LOAD_STEPS;
            int barWidth = statusBar.bounds.left + (statusBar.bounds.right - statusBar.bounds.left - 4) * progressPercent / 100;
            statusBar.highlightArea.right = statusBar.highlightArea.left + ((barWidth + 4) / 14) * 14;
            statusBar.highlightArea.centerHorizontally( statusBar.bounds, true );
            return;
        }
        // Loading done: the loading image is freed and 67 raised.
        GfxResources.images[3] = null;
        KeyInput.pressKey( 67 );
    }

    /**
     * Opening question screen with text 26 in a framed box; the left label raises 56 and the right
     * one 67.
     */
    public final void onEnter1()
    {
        clearPanels();
        setInfoLabels( TextResources.getText( 9 ), 56, TextResources.getText( 7 ), 67 );
        Carousel welcomePanel = new Carousel( 6, area, null, null );
        setPanel( welcomePanel, PANEL_HEADER );
        TextBox border = makeBox( 42, 43, 6861315, 116, area.bottom - 10 );
        border.bounds.center( area, true );
        welcomePanel.addItem( border, 5 );
        Rect textArea = new Rect( 0, 0, 90, 80 );
        border.setText( TextResources.getText( 26 ), textArea, 0, true );
        border.alignment = 1;
        border.textArea.center( border.bounds, true );
    }

    public final void onLeave1()
    {
        // Key 56 turns sound on and is taken as 67, so both answers lead on through 67.
        if( KeyInput.mapKey( 56, 67 ) )
        {
            Screen.muted = false;
        }
    }

    public final void onEnter8()
    {
        setPanel( buildHeader( 13, 14 ), PANEL_HEADER );
    }

    /**
     * Splash screen: two transition animations, an empty label bar with status item 18 and command
     * 66, the two timers and sound 5.
     */
    public final void onEnter4()
    {
        clearPanels();
        // Clears keys left from the previous screen so they do not act on the splash.
        KeyInput.clearKey( 18 );
        KeyInput.clearKey( 40 );
        KeyInput.clearKey( 67 );
        Carousel menuPanel = new Carousel( 2, area, null, null );
        SpriteAnimation splashBottom = new SpriteAnimation( new Rect( 0, 0, 128, 160 ), true );
        splashBottom.setSequence( SpriteAnimation.TRANSITION_SHORT, 4, 0 );
        splashBottom.release();
        menuPanel.addItem( splashBottom, 0 );
        SpriteAnimation splashSpread = new SpriteAnimation( new Rect( 0, 0, 128, 160 ), true );
        splashSpread.setSequence( SpriteAnimation.TRANSITION_LONG, 4, 0 );
        splashSpread.release();
        menuPanel.addItem( splashSpread, 0 );
        setPanel( menuPanel, PANEL_HEADER );
        setInfoLabels( null, -1, null, -1 );
        addStatusItem( 18, 66 );
        // The 10 s timer raises 67 to leave the splash on its own. The 500 ms timer raises 42;
        // after that, onLeave4 accepts key 66 as 67.
        splashTimer = TimerPool.start( 10000, 67, false );
        TimerPool.resume( splashTimer );
        quickStartTimer = TimerPool.start( 500, 42, false );
        TimerPool.resume( quickStartTimer );
        // Quick start stays off until the 500 ms timer's 42 arrives.
        allowQuickStart = false;
        Screen.play( 5 );
    }

    public final void onLeave4()
    {
        if( allowQuickStart && KeyInput.mapKey( 66, 67 ) )
        {
            // Left early, the splash's own 67 must not fire later and answer the sound question.
            TimerPool.stop( splashTimer );
            splashTimer = -1;
        }
        if( KeyInput.wasPressed( 42 ) )
        {
            allowQuickStart = true;
        }
    }

    public final void onEnter2()
    {
        // Stops the splash timer if the menu was reached before it fired.
        if( splashTimer >= 0 )
        {
            TimerPool.stop( splashTimer );
            splashTimer = -1;
        }
        clearPanels();
        final int[] menuItems = new int[]
        {
            31, 28, 22, 11, 13, 16
        };
        final int[] menuTexts = new int[]
        {
            68, 84, 69, 70, 71, 72
        };
        final int[] menuHints = new int[]
        {
            34, 39, 35, 36, 37, 38
        };
        // The start menu reopens on its first entry after each visit here.
        selections[1] = 0;
        currentItem = 0;
        final Carousel selectorPanel = buildSelector( menuItems, menuTexts, menuHints, selections[currentItem] );
        setPanel( selectorPanel, PANEL_HEADER );
        setInfoLabels( null, -1, null, -1 );
        addStatusItem( 18, 82 );
        // Focus and the bar stay off until updateSlide finishes the slide.
        selectorPanel.setFocus( false );
        panels[PANEL_BOTTOMBAR].setFocus( false );
        panels[PANEL_BOTTOMBAR].enabled = false;
        // Sound 5 plays only when coming from state 1.
        if( previousState == 1 )
        {
            Screen.play( 5 );
        }
    }

    public final void onLeave2()
    {
        updateSlide();
    }

    /**
     * Runs one slide step per 63 event until done, then handles selection. Events 1 to 12 draw
     * ticks 0 to 11 and return; the 13th finds slideTick at 12, past both tables, marks the slide
     * done, restarts and pauses the timer and gives focus back to the menu and bar.
     */
    public final void updateSlide()
    {
        if( KeyInput.wasPressed( 63 ) && !animationIsDone )
        {
            panels[PANEL_HEADER].setFocus( false );
            // The header and bottom box finish after 9 ticks, while the items move for up to 12.
            // buildSelector resets slideTick to 0.
            if( slideTick < boxSlideOffsets.length )
            {
                focusedItem = panels[PANEL_HEADER].getItem( 0 );
                focusedItem.bounds.setPosition( boxRestPositions[0][0], boxRestPositions[0][1] - boxSlideOffsets[slideTick] );
                focusedItem = panels[PANEL_HEADER].getItem( panels[PANEL_HEADER].count - 1 );
                focusedItem.bounds.setPosition( boxRestPositions[1][0], boxRestPositions[1][1] + boxSlideOffsets[slideTick] );
            }
            if( slideTick < itemSlideOffsets[0].length )
            {
                final Carousel menuPanel = panels[PANEL_HEADER];
                for( int i = 0; i < selectorItemCount; i++ )
                {
                    final TextBox icon = menuPanel.getItem( 1 + i );
                    // itemTargets holds left - 100, so x becomes left - itemSlideOffsets[i][slideTick].
                    // Items are read from index 1 because item 0 is the header.
                    icon.bounds.setPosition( itemTargets[i] + 100 - itemSlideOffsets[i][slideTick], icon.bounds.top );
                }
                slideTick++;
                return;
            }
            animationIsDone = true;
            TimerPool.restart( slideTimer );
            TimerPool.pause( slideTimer );
            panels[PANEL_BOTTOMBAR].enabled = true;
            panels[PANEL_HEADER].setFocus( true );
            panels[PANEL_BOTTOMBAR].setFocus( true );
        }
        if( animationIsDone )
        {
            // Keys 13 and 12 are mapped onto 54 and 55 once the menu is live.
            KeyInput.mapKey( 13, 54 );
            KeyInput.mapKey( 12, 55 );
            IconButton selected;
            // On 44, an entry with a caption shows that caption in the header and is remembered.
            if( KeyInput.wasPressed( 44 ) && null != (selected = (IconButton) panels[PANEL_HEADER].getSelected()) && null != selected.caption )
            {
                // Minus 1 because item 0 is the header. The stored index reopens this menu on the
                // same entry through selections[currentItem].
                selections[currentItem] = panels[PANEL_HEADER].getSelectedIndex() - 1;
                panels[PANEL_HEADER].getItem( 0 ).setText( selected.caption, new Rect( 49, 0, 106, 50 ), 1, true );
                panels[PANEL_HEADER].getItem( 0 ).textArea.centerVertically( new Rect( 0, 0, 1, 40 ), true );
            }
        }
    }

    public final void onEnter6()
    {
        setPanel( buildHeader( 22, 23 ), PANEL_HEADER );
    }

    public final void onEnter5()
    {
        T9TextField.releaseTimers();
        clearPanels();
        // restoreProgress loads the saved solo game first, so a cursor of 0 means no game in
        // progress and gives the first entry text 108 instead of 104.
        restoreProgress();
        int continueTextId;
        if( QuestLoader.cursor == 0 )
        {
            continueTextId = 108;
            answeredCount = 0;
            roundCount = 0;
        }
        else
        {
            continueTextId = 104;
        }
        final int[] startMenuItems = new int[]
        {
            24, 19, 32, 10, 20
        };
        final int[] startMenuTexts = new int[]
        {
            continueTextId, 76, 77, 78, 79
        };
        final int[] startMenuHelpTexts = new int[]
        {
            40, 41, 42, 43, 44
        };
        // Resets the remembered entries of the menus reached from here.
        selections[2] = 0;
        selections[3] = 0;
        selections[4] = 0;
        selections[5] = 0;
        currentItem = 1;
        final Carousel menuPanel = buildSelector( startMenuItems, startMenuTexts, startMenuHelpTexts, selections[currentItem] );
        setPanel( menuPanel, PANEL_HEADER );
        setInfoLabels( null, -1, TextResources.getText( 1 ), 73 );
        addStatusItem( 18, 82 );
        menuPanel.setFocus( false );
        panels[PANEL_BOTTOMBAR].setFocus( false );
        panels[PANEL_BOTTOMBAR].enabled = false;
    }

    public final void onLeave5()
    {
        updateSlide();
    }

    public final void onLeave34()
    {
        updateSlide();
    }

    public final void onEnter34()
    {
        clearPanels();
        // The second entry reads text 113 while the current round has no answers yet and 106
        // otherwise.
        final int continueTextId = (answeredCount == 0) ? 113 : 106;
        final int[] menuItems = new int[]
        {
            55, 56
        };
        final int[] menuTexts = new int[]
        {
            105, continueTextId
        };
        final int[] menuHints = new int[]
        {
            52, 53
        };
        currentItem = 2;
        final Carousel selectorPanel = buildSelector( menuItems, menuTexts, menuHints, selections[currentItem] );
        setPanel( selectorPanel, PANEL_HEADER );
        setInfoLabels( null, -1, TextResources.getText( 1 ), 107 );
        addStatusItem( 18, 82 );
        selectorPanel.setFocus( false );
        panels[PANEL_BOTTOMBAR].setFocus( false );
        panels[PANEL_BOTTOMBAR].enabled = false;
    }

    public final void onEnter10()
    {
        final int[] dialogOffsets = new int[]
        {
            0, 4, 8
        };
        // An offset of 0, 4 or 8, chosen once per game. It separates the dialog sets that
        // onEnter14 and onEnter15 select.
        roundDialogOffset = (byte) dialogOffsets[QuestLoader.randomBelow( dialogOffsets.length )];
        // Dialog 0 opens a solo game; the round counters start again at 0.
        DialogLoader.select( 0 );
        clearPanels();
        setInfoLabels( TextResources.getText( 5 ), 109, TextResources.getText( 6 ), 80 );
        addStatusItem( 18, 45 );
        final Carousel selectPanel = new Carousel( 11, area, null, null );
        setPanel( selectPanel, PANEL_HEADER );
        buildSlider( selectPanel );
        answeredCount = 0;
        roundCount = 0;
    }

    /**
     * Shared dialog handler, also used by states 14, 15, 19, 27, 29 and 32; each 66 event is one
     * animation tick. From buildSlider, phase 1 draws 12 ticks, phase 2 one, phase 4 twelve,
     * phases 8 and 16 wait 15 each, so the first line appears on the 26th tick, about 650 ms at 25
     * ms per tick.
     */
    public final void onLeave10()
    {
        if( KeyInput.wasPressed( 66 ) )
        {
            dialogTick++;
            // The phase check runs before the drawing switch. So on the tick a phase ends, the
            // next phase's first frame is drawn at once with dialogTick 0.
            switch( dialogPhase )
            {
                case 1:
                    // buildSlider leaves dialogTick at -1. Phase 1 therefore draws indexes 0
                    // to 11 and switches when the index reaches 12.
                    if( dialogTick == dialogTickEnd )
                    {
                        dialogPhase <<= 1;
                        dialogTick = 0;
                    }
                    break;

                case 2:
                    if( dialogTick == 1 )
                    {
                        dialogPhase <<= 1;
                        dialogTick = 0;
                    }
                    break;

                case 4:
                    if( dialogTick == dialogTickEnd )
                    {
                        dialogPhase <<= 1;
                        dialogTick = 0;
                    }
                    break;

                case 8:
                    if( dialogTick == 15 )
                    {
                        dialogPhase <<= 1;
                        dialogTick = 0;
                    }
                    break;

                case 16:
                    if( dialogTick == 15 )
                    {
                        dialogPhase <<= 1;
                        dialogTick = 0;
                    }
                    break;

                default:
                    break;
            }
            // Each phase is one bit, and <<=1 moves to the next. 1 slides the two outlines in; 2
            // moves item 6 back on screen in one step; 4 raises the two speakers; 8 shows the
            // first dialog line, then waits; 16 releases the animations and stops the tick timer.
            // Values above 16 match no case, so nothing moves.
            switch( dialogPhase )
            {
                case 1:
                    focusedItem = panels[PANEL_HEADER].getItem( 0 );
                    rightOutline = panels[PANEL_HEADER].getItem( 1 );
                    // The offset is slideInSteps[i] - 100. Index 0 puts the left outline 90 px left
                    // of its start and the right one 90 px to the right. Indexes 9 to 11 read 100,
                    // 90, 100: a small overshoot that ends at offset 0.
                    focusedItem.bounds.setPosition( outlineStarts[0][0] + slideInSteps[dialogTick] - 100, outlineStarts[0][1] );
                    rightOutline.bounds.setPosition( outlineStarts[1][0] - slideInSteps[dialogTick] + 100, outlineStarts[1][1] );
                    break;

                case 2:
                    focusedItem = panels[PANEL_HEADER].getItem( 6 );
                    // Moves the explanation bubble back by the 129 px buildSlider pushed it right,
                    // in a single step.
                    focusedItem.bounds.translate( -129, 0 );
                    break;

                case 4:
                {
                    SpriteAnimation leftSpeaker = (SpriteAnimation) panels[PANEL_HEADER].getItem( 2 );
                    // Left speaker y is rest + 100 - step: rest + 90 on tick 0, rest on tick 9,
                    // rest + 10 on tick 10 and rest again on tick 11.
                    leftSpeaker.bounds.setPosition( speakerPositions[0][0], speakerPositions[0][1] + 100 - slideInSteps[dialogTick] );
                    SpriteAnimation rightSpeaker = (SpriteAnimation) panels[PANEL_HEADER].getItem( 3 );
                    // This speaker trails by five table entries. At index 11 it reads entry 16,
                    // the last one, which is why the phase ends at dialogTickEnd.
                    rightSpeaker.bounds.setPosition( speakerPositions[1][0], speakerPositions[1][1] + 100 - slideInSteps[dialogTick + 5] );
                    break;
                }

                case 8:
                    // Only the first phase-8 tick shows the line; the other 14 ticks leave it on
                    // screen.
                    if( dialogTick == 0 )
                    {
                        // Flag 1 puts the left bubble in place and the right one off screen; any
                        // other flag does the reverse.
                        boolean leftSpeaks = (DialogLoader.getFlag() == 1);
                        if( leftSpeaks )
                        {
                            TextBox leftBubble = panels[PANEL_HEADER].getItem( 4 );
                            leftBubble.bounds.setPosition( bubbleEndPosition[0][0], bubbleEndPosition[0][1] );
                            TextBox rightBubble = panels[PANEL_HEADER].getItem( 5 );
                            rightBubble.bounds.setPosition( bubbleEndPosition[1][0] + 150, bubbleEndPosition[1][1] );
                        }
                        else
                        {
                            TextBox leftBubble = panels[PANEL_HEADER].getItem( 4 );
                            leftBubble.bounds.setPosition( bubbleEndPosition[0][0] - 150, bubbleEndPosition[0][1] );
                            TextBox rightBubble = panels[PANEL_HEADER].getItem( 5 );
                            rightBubble.bounds.setPosition( bubbleEndPosition[1][0], bubbleEndPosition[1][1] );
                        }
                        TextBox lineText = panels[PANEL_HEADER].getItem( 7 );
                        TextBox explanationBubble = panels[PANEL_HEADER].getItem( 6 );
                        // The text area spans x 20 to 108, from 20 px below the explanation
                        // bubble's top to 5 px above its bottom.
                        Rect textArea = new Rect( 20, explanationBubble.bounds.top + 5 + 15, 108, explanationBubble.bounds.bottom - 5 );
                        lineText.reset( textArea );
                        lineText.setText( TextResources.getText( DialogLoader.getTextId() ), null, 1, true );
                        lineText.textArea.centerVertically( textArea, true );
                        lineText.alignment = 1;
                        // Raises 46 plus the speaker number from DialogLoader.
                        KeyInput.pressKey( 46 + DialogLoader.getSpeaker() );
                    }
                    break;

                case 16:
                {
                    // Ends the timed ticks: stops the dialog timer when its id is above 0 and
                    // releases both speaker animations.
                    if( dialogTimer > 0 )
                    {
                        TimerPool.stop( dialogTimer );
                        dialogTimer = -1;
                    }
                    SpriteAnimation leftSpeaker = (SpriteAnimation) panels[PANEL_HEADER].getItem( 2 );
                    leftSpeaker.release();
                    SpriteAnimation rightSpeaker = (SpriteAnimation) panels[PANEL_HEADER].getItem( 3 );
                    rightSpeaker.release();
                    break;
                }

                default:
                    break;
            }
        }
        // Keys 80 and 17 also stop the dialog timer.
        if( KeyInput.wasPressed( 80 ) && dialogTimer > 0 )
        {
            TimerPool.stop( dialogTimer );
            dialogTimer = -1;
        }
        if( KeyInput.wasPressed( 17 ) && dialogTimer > 0 )
        {
            TimerPool.stop( dialogTimer );
            dialogTimer = -1;
        }
        // After the intro phases, 45 shows the next dialog line the same way as phase 8; when
        // DialogLoader has no next line, 80 is raised instead.
        if( KeyInput.wasPressed( 45 ) && dialogPhase >= 16 )
        {
            if( DialogLoader.advance() )
            {
                int turn = DialogLoader.getTextId();
                int direction = DialogLoader.getFlag();
                boolean leftSpeaks = (direction == 1);
                if( leftSpeaks )
                {
                    TextBox leftBubble = panels[PANEL_HEADER].getItem( 4 );
                    leftBubble.bounds.setPosition( bubbleEndPosition[0][0], bubbleEndPosition[0][1] );
                    TextBox rightBubble = panels[PANEL_HEADER].getItem( 5 );
                    rightBubble.bounds.setPosition( bubbleEndPosition[1][0] + 150, bubbleEndPosition[1][1] );
                }
                else
                {
                    TextBox leftBubble = panels[PANEL_HEADER].getItem( 4 );
                    leftBubble.bounds.setPosition( bubbleEndPosition[0][0] - 150, bubbleEndPosition[0][1] );
                    TextBox rightBubble = panels[PANEL_HEADER].getItem( 5 );
                    rightBubble.bounds.setPosition( bubbleEndPosition[1][0], bubbleEndPosition[1][1] );
                }
                TextBox lineText = panels[PANEL_HEADER].getItem( 7 );
                TextBox explanationBubble = panels[PANEL_HEADER].getItem( 6 );
                Rect textArea = new Rect( 20, explanationBubble.bounds.top + 5 + 15, 108, explanationBubble.bounds.bottom - 5 );
                lineText.reset( textArea );
                lineText.setText( TextResources.getText( turn ), null, 1, true );
                lineText.textArea.centerVertically( textArea, true );
                lineText.alignment = 1;
                KeyInput.pressKey( 46 + DialogLoader.getSpeaker() );
                return;
            }
            KeyInput.pressKey( 80 );
        }
    }

    /**
     * Lays out the solo questions unless the current state is 5, and empties the answer record.
     */
    public final void onArrive10()
    {
        if( state != 5 )
        {
            QuestLoader.layout( 0, 0 );
        }
        answerBits = 0;
    }

    public final void onEnter22()
    {
        clearPanels();
        // The right label (text 1, key 86) steps back and is offered only after the round's first
        // answer.
        if( answeredCount != 0 )
        {
            setInfoLabels( TextResources.getText( 5 ), 93, TextResources.getText( 1 ), 86 );
        }
        else
        {
            setInfoLabels( TextResources.getText( 5 ), 93, null, -1 );
        }
        addStatusItem( 18, 82 );
        final Carousel questionPanel = new Carousel( 11, area, null, null );
        setPanel( questionPanel, PANEL_HEADER );
        choice = 0;
        // The question comes from QuestLoader's cursor, starting on choice 0.
        questIndex = QuestLoader.currentChoice();
        maxChoice = QuestLoader.getChoiceCount( questIndex );
        try
        {
            showQuestText( questIndex, questionPanel );
        }
        catch( Exception e )
        {
        }
        // Makes updateHeader build a new answer box in the new panel.
        initialized = false;
        updateHeader( questIndex, choice );
    }

    public final void onLeave22()
    {
        // Key 18 is taken as 67.
        KeyInput.mapKey( 18, 67 );
        if( KeyInput.wasPressed( 67 ) )
        {
            int category = QuestLoader.getCategory( QuestLoader.currentChoice() );
            // Ten answer bits per category
            int bit = answeredCount + category * 10;
            // Either way the question counts as answered and the cursor moves on; only the bit
            // differs. Example: the third answer (answeredCount 2) in category 1 is bit 12, worth
            // 2 points in onEnter16.
            if( QuestLoader.matches( QuestLoader.currentChoice(), choice ) )
            {
                answerBits |= 1 << bit;
                answeredCount++;
                QuestLoader.nextChoice();
            }
            else
            {
                answerBits &= ~(1 << bit);
                answeredCount++;
                QuestLoader.nextChoice();
            }
            // A tenth answer closes the round: after rounds one and two 85 is raised and the count
            // reset, after round three 87 is raised. Key 67 is cleared first.
            if( answeredCount == 10 )
            {
                KeyInput.clearKey( 67 );
                roundCount++;
                if( roundCount < 3 )
                {
                    KeyInput.pressKey( 85 );
                    answeredCount = 0;
                }
                else
                {
                    KeyInput.pressKey( 87 );
                }
            }
        }
        // Stepping back stays inside the current round, because answeredCount is 0 at the start of
        // a round. onEnter22 offers the back label under the same condition.
        if( KeyInput.wasPressed( 86 ) && 0 < answeredCount )
        {
            QuestLoader.prevChoice();
            answeredCount--;
        }
        // Choice keys are handled last on every tick.
        handleInput();
    }

    /**
     * Confirmation dialog whose texts and commands depend on previousState, e.g. from 22 the left
     * label raises 93 and the right 97 over text 18; any other state leaves both commands and the
     * text id at 0.
     */
    public final void onEnter9()
    {
        int leftCommand = 0;
        int rightCommand = 0;
        int textId = 0;
        switch( previousState )
        {
            case 2:
                leftCommand = 72;
                rightCommand = 75;
                textId = 17;
                break;

            case 14:
                leftCommand = 93;
                rightCommand = 112;
                textId = 18;
                break;

            case 22:
                leftCommand = 93;
                rightCommand = 97;
                textId = 18;
                break;

            case 28:
                leftCommand = 93;
                rightCommand = 100;
                textId = 18;
                break;

            case 30:
                leftCommand = 62;
                rightCommand = 110;
                textId = 59;
                break;

            default:
                break;
        }
        Carousel panel;
        // From 14 the dialog goes over the running slider: slot 0 is kept and a white overlay
        // added to it instead of a new panel.
        if( previousState == 14 )
        {
            panel = panels[PANEL_HEADER];
            panels[PANEL_BOTTOMBAR] = null;
            TextBox overlay = new TextBox( area );
            overlay.setBackground( null, 16777215, -1 );
            panel.addItem( overlay, 0 );
        }
        else
        {
            clearPanels();
            panel = new Carousel( 4, area, null, null );
        }
        setInfoLabels( TextResources.getText( 9 ), leftCommand, TextResources.getText( 7 ), rightCommand );
        TextBox box = makeBox( 42, 43, 6861315, 116, area.bottom - 10 );
        box.bounds.center( area, true );
        panel.addItem( box, 0 );
        box.setText( TextResources.getText( textId ), new Rect( 0, 0, 90, 80 ), 0, true );
        box.alignment = 1;
        box.textArea.center( box.bounds, true );
        if( previousState != 14 )
        {
            setPanel( panel, PANEL_HEADER );
        }
    }

    public final void onLeave9()
    {
        // Key 62 restores the default high-score names with scores 100, 90, 80, 70 and 60 for
        // places 0 to 4, saves them and raises 96.
        if( KeyInput.wasPressed( 62 ) )
        {
            for( int i = 0; i < 5; i++ )
            {
                SaveFlags.names[i] = SaveFlags.defaultNames[i];
                SaveFlags.scores[i] = 100 - i * 10;
            }
            SaveFlags.save();
            KeyInput.pressKey( 96 );
        }
        // Key 93 saves the solo game, except when the dialog came from the duel question state 28.
        if( KeyInput.wasPressed( 93 ) && previousState != 28 )
        {
            saveProgress();
        }
        if( KeyInput.wasPressed( 112 ) )
        {
            // Removes the overlay and the box that onEnter9 laid over the question.
            panels[PANEL_HEADER].removeLast( 2 );
        }
        if( KeyInput.wasPressed( 72 ) )
        {
            MainCanvas.exitRequested = true;
        }
    }

    public final void onEnter7()
    {
        setPanel( buildHeader( 11, 12 ), PANEL_HEADER );
    }

    /**
     * Difficulty menu; onLeave11 maps its entries' 57, 58 and 59 to 80 and records which one came.
     */
    public final void onEnter11()
    {
        clearPanels();
        final int[] menuItems = new int[]
        {
            15, 25, 21
        };
        final int[] menuTexts = new int[]
        {
            57, 58, 59
        };
        final int[] menuHints = new int[]
        {
            45, 46, 47
        };
        currentItem = 3;
        final Carousel selectorPanel = buildSelector( menuItems, menuTexts, menuHints, selections[currentItem] );
        setPanel( selectorPanel, PANEL_HEADER );
        setInfoLabels( null, -1, TextResources.getText( 1 ), 74 );
        addStatusItem( 18, 82 );
        selectorPanel.setFocus( false );
        panels[PANEL_BOTTOMBAR].setFocus( false );
        panels[PANEL_BOTTOMBAR].enabled = false;
        Screen.play( 3 );
    }

    public final void onLeave11()
    {
        // Each recognised pick returns before updateSlide, so that tick skips the slide step.
        if( KeyInput.mapKey( 57, 80 ) )
        {
            difficulty = 0;
            return;
        }
        if( KeyInput.mapKey( 58, 80 ) )
        {
            difficulty = 1;
            return;
        }
        if( KeyInput.mapKey( 59, 80 ) )
        {
            difficulty = 2;
            return;
        }
        updateSlide();
    }

    /**
     * Single question for the chosen difficulty; QuestLoader.getOffset gives its number. The panel
     * has room for 20 items.
     */
    public final void onEnter18()
    {
        clearPanels();
        setInfoLabels( null, -1, TextResources.getText( 1 ), 74 );
        addStatusItem( 18, 82 );
        final Carousel infoPanel = new Carousel( 20, area, null, null );
        setPanel( infoPanel, PANEL_HEADER );
        int questionNr = -1;
        switch( difficulty )
        {
            case 0:
                questionNr = QuestLoader.getOffset( 0 );
                break;

            case 1:
                questionNr = QuestLoader.getOffset( 1 );
                break;

            case 2:
                questionNr = QuestLoader.getOffset( 2 );
                break;

            default:
                break;
        }
        choice = 0;
        maxChoice = QuestLoader.getChoiceCount( questionNr );
        questIndex = questionNr;
        try
        {
            showQuestText( questionNr, infoPanel );
        }
        catch( Exception e )
        {
        }
        initialized = false;
        updateHeader( questionNr, choice );
    }

    public final void onLeave18()
    {
        handleInput();
    }

    public final void onEnter19()
    {
        Carousel selectPanel = null;
        // Reaction dialog to the answer from state 18: 12 plus QuestLoader.randomBelow(5) when
        // right, 17 plus it when wrong.
        boolean correctAnswer = QuestLoader.matches( questIndex, choice );
        if( correctAnswer )
        {
            DialogLoader.select( QuestLoader.randomBelow( 5 ) + 12 );
        }
        else
        {
            DialogLoader.select( QuestLoader.randomBelow( 5 ) + 17 );
        }
        clearPanels();
        selectPanel = new Carousel( 15, area, null, null );
        setPanel( selectPanel, PANEL_HEADER );
        buildSlider( selectPanel );
        setInfoLabels( TextResources.getText( 0 ), 80, TextResources.getText( 5 ), 83 );
        addStatusItem( 18, 45 );
    }

    public final void onLeave19()
    {
        onLeave10();
    }

    /**
     * Sound setting screen: text 26 while muted, 27 otherwise.
     */
    public final void onEnter20()
    {
        clearPanels();
        Carousel infoPanel = new Carousel( 6, area, null, null );
        setPanel( infoPanel, PANEL_HEADER );
        TextBox box = makeBox( 42, 43, 6861315, 116, area.bottom - 10 );
        box.bounds.center( area, true );
        infoPanel.addItem( box, 5 );
        Rect textArea = new Rect( 0, 0, 90, 80 );
        box.setText( TextResources.getText( Screen.muted ? 26 : 27 ), textArea, 0, true );
        box.alignment = 1;
        box.textArea.center( box.bounds, true );
        setInfoLabels( TextResources.getText( 9 ), 56, TextResources.getText( 7 ), 74 );
    }

    public final void onLeave20()
    {
        // Key 56 flips the mute flag and is taken as 82.
        if( KeyInput.mapKey( 56, 82 ) )
        {
            Screen.muted = !Screen.muted;
        }
    }

    /**
     * Pop-up over the current panel with the bar removed; a 2 s timer then raises the event
     * matching previousState: 95 from 4, 103 from 9, 80 from 20.
     */
    public final void onEnter21()
    {
        panels[PANEL_BOTTOMBAR] = null;
        Carousel panel = panels[PANEL_HEADER];
        panel.setFocus( false );
        TextBox box = makeBox( 44, 45, 3564208, 100, 100 );
        box.bounds.center( area, true );
        panel.addItem( box, 0 );
        int text = -1;
        String boxText = null;
        switch( previousState )
        {
            case 4:
                Screen.play( 8 );
                text = 95;
                boxText = TextResources.getText( Screen.muted ? 29 : 30 );
                break;

            case 9:
                text = 103;
                boxText = TextResources.getText( 33 );
                break;

            case 20:
                Screen.play( 8 );
                text = 80;
                boxText = TextResources.getText( Screen.muted ? 29 : 30 );
                break;

            default:
                break;
        }
        Rect textArea = new Rect( 0, 0, 90, 80 );
        box.setText( boxText, textArea, 0, true );
        box.alignment = 1;
        box.textArea.center( box.bounds, true );
        timerId = TimerPool.start( 2000, text, false );
        TimerPool.resume( timerId );
    }

    public final void onLeave21()
    {
        // Key 40 raises the timer's event at once and stops the timer.
        if( timerId != -1 && KeyInput.wasPressed( 40 ) )
        {
            KeyInput.pressKey( TimerPool.getEvent( timerId ) );
            TimerPool.stop( timerId );
            timerId = -1;
        }
    }

    /**
     * Except after state 4, removes the pop-up box and refocuses the panel. A running timer is
     * stopped and keys 16, 40, 17 and 18 are cleared so they do not carry into the next screen.
     */
    public final void onArrive21()
    {
        if( 4 != previousState )
        {
            Carousel panel = panels[PANEL_HEADER];
            panel.removeLast( 1 );
            panel.setFocus( true );
        }
        if( timerId != -1 )
        {
            TimerPool.stop( timerId );
            timerId = -1;
        }
        KeyInput.clearKey( 16 );
        KeyInput.clearKey( 40 );
        KeyInput.clearKey( 17 );
        KeyInput.clearKey( 18 );
    }

    public final void onEnter14()
    {
        // Back from the info dialog the slider is left as it is; only the labels, which
        // onEnter9 replaced, are rebuilt.
        if( previousState == 9 )
        {
            setInfoLabels( TextResources.getText( 5 ), 93, TextResources.getText( 6 ), 80 );
            addStatusItem( 18, 45 );
            return;
        }
        // The dialog is the round number plus the offset picked in onEnter10: offset 4 after round
        // 2 selects dialog 6.
        DialogLoader.select( roundCount + roundDialogOffset );
        clearPanels();
        setInfoLabels( TextResources.getText( 5 ), 93, TextResources.getText( 6 ), 80 );
        addStatusItem( 18, 45 );
        final Carousel selectPanel = new Carousel( 15, area, null, null );
        setPanel( selectPanel, PANEL_HEADER );
        buildSlider( selectPanel );
    }

    /**
     * Adds the eight dialog items and resets the animation: outlines 100 px out to the sides,
     * speakers 100 px out, bubbles 150 px out and the explanation bubble 129 px right, just past
     * the 128 px width. onLeave10 brings them in from there.
     */
    public final void buildSlider( Carousel panel )
    {
        TextBox leftOutline = TextBox.fromImage( 35 );
        TextBox rightOutline = TextBox.fromImage( 36 );
        TextBox leftSpeaker = new SpriteAnimation( new Rect( speakerPositions[0][0], speakerPositions[0][1], area.getWidth() / 2, area.getHeight() / 2 ), true );
        TextBox rightSpeaker = new SpriteAnimation( new Rect( speakerPositions[1][0], speakerPositions[1][1], area.getWidth(), area.getHeight() / 2 ), false );
        TextBox leftBubble = TextBox.fromImage( 32 );
        TextBox rightBubble = TextBox.fromImage( 33 );
        TextBox explanationBubble = new TextBox( new Rect( 34 ) );
        explanationBubble.bounds.alignBottom( area );
        explanationBubble.setBackground( null, 16777215, 34 );
        TextBox lineText = new TextBox( explanationBubble.bounds );
        leftSpeaker.bounds.translate( -100, 0 );
        rightSpeaker.bounds.translate( 100, 0 );
        leftBubble.bounds.setPosition( bubbleEndPosition[0][0] - 150, bubbleEndPosition[0][1] );
        rightBubble.bounds.setPosition( bubbleEndPosition[1][0] + 150, bubbleEndPosition[1][1] );
        KeyInput.pressKey( 47 );
        KeyInput.pressKey( 51 );
        leftOutline.bounds.alignTop( panel.origin );
        leftOutline.bounds.alignLeft( panel.origin );
        rightOutline.bounds.alignTop( panel.origin );
        rightOutline.bounds.alignRight( panel.origin );
        // Rest x is read after aligning and before the 100 px push; the push is horizontal, so the
        // y read afterwards is still the aligned top.
        outlineStarts[0][0] = leftOutline.bounds.left;
        outlineStarts[1][0] = rightOutline.bounds.left;
        leftOutline.bounds.translate( -100, 0 );
        rightOutline.bounds.translate( 100, 0 );
        outlineStarts[0][1] = leftOutline.bounds.top;
        outlineStarts[1][1] = rightOutline.bounds.top;
        explanationBubble.bounds.translate( 129, 0 );
        // onLeave10 relies on this item order. Items 0 and 1 are the outlines, 2 and 3 the
        // speakers, 4 and 5 the bubbles, 6 the explanation bubble and 7 its text box.
        panel.addItem( leftOutline, 3 );
        panel.addItem( rightOutline, 3 );
        panel.addItem( leftSpeaker, 5 );
        panel.addItem( rightSpeaker, 5 );
        panel.addItem( leftBubble, 2 );
        panel.addItem( rightBubble, 2 );
        panel.addItem( explanationBubble, 5 );
        panel.addItem( lineText, 0 );
        panels[PANEL_HEADER].setFocus( false );
        // A timer that already exists is restarted rather than started again.
        if( dialogTimer == -1 )
        {
            dialogTimer = TimerPool.start( 25, 66, true );
        }
        else
        {
            TimerPool.restart( dialogTimer );
        }
        dialogTick = -1;
        dialogPhase = 1;
        Screen.play( 1 );
    }

    public final void onLeave14()
    {
        onLeave10();
    }

    /**
     * Same as onEnter14 without the left label.
     */
    public final void onEnter15()
    {
        DialogLoader.select( roundCount + roundDialogOffset );
        clearPanels();
        setInfoLabels( null, -1, TextResources.getText( 6 ), 80 );
        addStatusItem( 18, 45 );
        final Carousel selectPanel = new Carousel( 15, area, null, null );
        setPanel( selectPanel, PANEL_HEADER );
        buildSlider( selectPanel );
        setPanel( selectPanel, PANEL_HEADER );
    }

    public final void onLeave15()
    {
        onLeave14();
    }

    /**
     * Result screen of the solo game.
     */
    public final void onEnter16()
    {
        if( previousState == 17 )
        {
            // The seven items removed are those onEnter17 added; only the labels are rebuilt.
            panels[PANEL_HEADER].removeLast( 7 );
            setInfoLabels( TextResources.getText( 2 ), 81, null, -1 );
            // Compared with the fifth high score. A lower score gives status command 79, an equal
            // or higher one 80, matching onArrive35, where a tie ranks above.
            if( SaveFlags.scores[4] > currentScore )
            {
                addStatusItem( 18, 79 );
                return;
            }
            addStatusItem( 18, 80 );
            return;
        }
        clearPanels();
        Carousel scorePanel = new Carousel( 14, area, null, null );
        TextBox headerTextBox = TextBox.fromImage( 20 );
        TextBox emptyBox = TextBox.fromImage( 21 );
        // The score box is 67 px wide at the right edge of area, 1 px below the header image.
        final int boxTop = headerTextBox.bounds.bottom + 1;
        final int boxLeft = area.right - 67;
        final int boxRight = area.right;
        TextBox scoreBox = makeBox( 22, 23, 3564208, boxRight - boxLeft, 68 );
        scoreBox.bounds.setPosition( boxLeft, boxTop );
        emptyBox.bounds.alignBottom( scorePanel.origin );
        emptyBox.bounds.expand( 0, emptyBox.bounds.top - boxTop - 69 );
        emptyBox.bounds.alignBottom( scorePanel.origin );
        emptyBox.backgroundArea.translate( 0, emptyBox.bounds.getHeight() - emptyBox.backgroundArea.getHeight() );
        boxRestPositions[1][1] = emptyBox.bounds.top;
        if( animation == null )
        {
            animation = new SpriteAnimation( new Rect( 0, 0, 100, scorePanel.origin.bottom ), false );
            animation.setSequence( SpriteAnimation.DEATH_SEQUENCE, 256, 0 );
        }
        // Base score plus 1, 2 or 4 points per correct answer depending on the round
        currentScore = 85;
        // Example: 10 right in bits 0-9, 5 in bits 10-19 and 2 in bits 20-29 give 85 + 10 + 10 + 8
        // = 113; all 30 right give 155.
        for( int i = 0; i < 30; i++ )
        {
            if( (answerBits & (1 << i)) != 0 )
            {
                if( i < 10 )
                {
                    currentScore++;
                }
                else if( i < 20 )
                {
                    currentScore += 2;
                }
                else
                {
                    currentScore += 4;
                }
            }
        }
        headerTextBox.alignment = 1;
        headerTextBox.setText( TextResources.getText( 51 ), new Rect( 49, 0, 106, 50 ), 1, true );
        headerTextBox.textArea.centerVertically( new Rect( 0, 0, 1, 40 ), true );
        TextBox scoreCaption = TextBox.fromStringWithFont( String.valueOf( currentScore ), 2 );
        scoreCaption.bounds.center( scoreBox.bounds, false );
        scoreCaption.bounds.translate( 2, 10 );
        scorePanel.addItem( scoreBox, 1 );
        scorePanel.addItem( scoreCaption, 1 );
        scorePanel.addItem( headerTextBox, 5 );
        scorePanel.addItem( emptyBox, 5 );
        scorePanel.addItem( animation, 4 );
        setPanel( scorePanel, PANEL_HEADER );
        setInfoLabels( TextResources.getText( 2 ), 81, null, -1 );
        if( SaveFlags.scores[4] > currentScore )
        {
            addStatusItem( 18, 79 );
        }
        else
        {
            addStatusItem( 18, 80 );
        }
        // The finished game's save is wiped, so onEnter5 finds cursor 0 next time.
        clearProgress();
        if( previousState != 17 )
        {
            Screen.play( 6 );
        }
    }

    /**
     * Draws a curve graph over the score screen and marks the player's score on it; onEnter16
     * removes these seven items on return.
     */
    public final void onEnter17()
    {
        Carousel panel = panels[PANEL_HEADER];
        panel.setFocus( false );
        TextBox graphBox = makeBox( 44, 45, 3564208, 128, 108 );
        graphBox.bounds.center( area, false );
        panel.addItem( graphBox, 0 );
        final int curveLength = curve.length;
        // mirrorOffset is 2 * 25 * 2 = 100: the curve runs from x 7 to 57 and its mirror from x
        // 107 back to 57, so the peak sits in the middle.
        final int mirrorOffset = 2 * (curveLength - 1) * 2;
        final int yStart = -GfxResources.images[44].getHeight() / 3;
        // The 110 x 60 image is drawn once and kept in the extra images slot IMAGE_COUNT, so later
        // visits reuse it.
        if( GfxResources.images[GfxResources.IMAGE_COUNT] == null )
        {
            // Draw the score distribution graph once and cache it
            final Image graphImg = Image.createImage( 110, 60 );
            Graphics g = graphImg.getGraphics();
            g.setColor( 1917057 );
            g.fillRect( 0, 0, 110, 60 );
            g.setColor( 7182308 );
            // Grid lines every 3 px, then the curve, axes two pixels thick and their tick marks.
            for( int i = 2; i < 110; i += 3 )
            {
                g.drawLine( i, 0, i, 60 );
            }
            for( int j = 55; j > 0; j -= 3 )
            {
                g.drawLine( 0, j, 110, j );
            }
            g.setColor( 16777215 );
            for( int k = 0; k < curveLength - 1; k++ )
            {
                // Heights are scaled by 2/3: the peak 71 is drawn at y 59 - 47 = 12.
                g.drawLine( 7 + k * 2, 59 - curve[k] * 2 / 3, 7 + (k + 1) * 2, 59 - curve[k + 1] * 2 / 3 );
                g.drawLine( 7 + mirrorOffset - k * 2, 59 - curve[k] * 2 / 3, 7 + mirrorOffset - (k + 1) * 2, 59 - curve[k + 1] * 2 / 3 );
            }
            g.drawLine( 0, 0, 0, 60 );
            g.drawLine( 1, 0, 1, 60 );
            for( int y = 49; y > 0; y -= 9 )
            {
                g.drawLine( 0, y, 3, y );
                g.drawLine( 0, y + 1, 3, y + 1 );
            }
            g.drawLine( 0, 59, 110, 59 );
            g.drawLine( 0, 58, 110, 58 );
            for( int x = 8; x < 110; x += 12 )
            {
                g.drawLine( x, 59, x, 56 );
                g.drawLine( x + 1, 59, x + 1, 56 );
            }
            GfxResources.images[GfxResources.IMAGE_COUNT] = graphImg;
        }
        TextBox graph = TextBox.fromImage( GfxResources.IMAGE_COUNT );
        graph.bounds.center( graphBox.bounds, false );
        graph.bounds.translate( 7, yStart - 1 );
        panel.addItem( graph, 0 );
        TextBox verticalLabel = TextBox.fromImage( 56 );
        verticalLabel.bounds.centerVertically( graphBox.bounds, false );
        verticalLabel.bounds.alignLeft( graph.bounds );
        verticalLabel.bounds.translate( -GfxResources.images[56].getWidth() - 1, yStart + 1 );
        panel.addItem( verticalLabel, 0 );
        TextBox horizontalLabel = TextBox.fromImage( 55 );
        horizontalLabel.bounds.alignBottom( graph.bounds );
        horizontalLabel.bounds.alignLeft( graph.bounds );
        horizontalLabel.bounds.translate( 4, GfxResources.images[55].getHeight() + 1 );
        panel.addItem( horizontalLabel, 0 );
        // Score to graph step. Example: 113 * 35 * 3 / 175 = 67, / 2 = 33, - 2 = 31; that is past
        // index 25, so curveIndex is 50 - 31 = 19 and the marker sits at curve[19] = 43, 7 + 62 px
        // from the graph's left. The lowest score, 85, gives step 23.
        final int position = currentScore * 35 * 3 / 175 / 2 - 2;
        // Positions past the peak mirror back onto the curve
        final int curveIndex = position >= curveLength ? 2 * (curveLength - 1) - position : position;
        TextBox scoreMarker = TextBox.fromImage( 50 );
        scoreMarker.bounds.alignLeft( graph.bounds );
        scoreMarker.bounds.alignBottom( graph.bounds );
        scoreMarker.bounds.translate( 7 + position * 2 - GfxResources.images[50].getWidth() / 2, -curve[curveIndex] * 2 / 3 + GfxResources.images[50].getHeight() / 2 );
        panel.addItem( scoreMarker, 0 );
        TextBox headline = TextBox.fromImage( 54 );
        headline.bounds.alignLeft( graphBox.bounds );
        headline.bounds.alignBottom( graphBox.bounds );
        headline.bounds.translate( 0, yStart );
        panel.addItem( headline, 0 );
        TextBox numbering = TextBox.fromImage( 53 );
        numbering.bounds.alignLeft( graph.bounds );
        numbering.bounds.alignBottom( headline.bounds );
        panel.addItem( numbering, 0 );
        panels[PANEL_BOTTOMBAR] = null;
        setInfoLabels( null, -1, TextResources.getText( 1 ), 80 );
    }

    /**
     * Game-mode menu; onLeave12 maps its picks to 88 and records pickIndex.
     */
    public final void onEnter12()
    {
        pickIndex = -1;
        clearPanels();
        final int[] menuItems = new int[]
        {
            15, 25, 21
        };
        final int[] menuTexts = new int[]
        {
            57, 58, 59
        };
        final int[] menuHints = new int[]
        {
            48, 49, 50
        };
        currentItem = 4;
        final Carousel selectorPanel = buildSelector( menuItems, menuTexts, menuHints, selections[currentItem] );
        setPanel( selectorPanel, PANEL_HEADER );
        setInfoLabels( null, -1, TextResources.getText( 1 ), 74 );
        addStatusItem( 18, 82 );
        selectorPanel.setFocus( false );
        panels[PANEL_BOTTOMBAR].setFocus( false );
        panels[PANEL_BOTTOMBAR].enabled = false;
        Screen.play( 7 );
    }

    public final void onLeave12()
    {
        if( KeyInput.mapKey( 57, 88 ) )
        {
            pickIndex = 0;
            return;
        }
        if( KeyInput.mapKey( 58, 88 ) )
        {
            pickIndex = 1;
            return;
        }
        if( KeyInput.mapKey( 59, 88 ) )
        {
            pickIndex = 2;
            return;
        }
        updateSlide();
    }

    /**
     * Timed question game. From 12 the layout is chosen by pickIndex and the counters reset. From
     * any state but 26 a new question panel is built, after moving to the next question unless the
     * game just started; from 26 the existing panel is kept and only the labels are rebuilt.
     */
    public final void onEnter23()
    {
        if( 12 == previousState )
        {
            switch( pickIndex )
            {
                case 0:
                    QuestLoader.layout( 0, 1 );
                    break;

                case 1:
                    QuestLoader.layout( 1, 1 );
                    break;

                case 2:
                    QuestLoader.layout( 2, 1 );
                    break;

                default:
                    break;
            }
            roundNo = 0;
            streak = 0;
        }
        if( 26 != previousState )
        {
            if( 12 != previousState )
            {
                roundNo++;
                QuestLoader.nextChoice();
            }
            clearPanels();
            final Carousel questionPanel = new Carousel( 15, area, null, null );
            setPanel( questionPanel, PANEL_HEADER );
            choice = 0;
            questIndex = QuestLoader.currentChoice();
            maxChoice = QuestLoader.getChoiceCount( questIndex );
            showQuestText( questIndex, questionPanel );
            initialized = false;
            updateHeader( questIndex, choice );
        }
        // pickIndex 1 adds a right label with text 4 and key 90.
        if( 1 == pickIndex )
        {
            setInfoLabels( TextResources.getText( 5 ), 94, TextResources.getText( 4 ), 90 );
        }
        else
        {
            setInfoLabels( TextResources.getText( 5 ), 94, null, -1 );
        }
        addStatusItem( 18, 82 );
    }

    public final void onLeave23()
    {
        handleInput();
    }

    /**
     * Reveal of the right or wrong image over the question; right answers raise streak. A
     * repeating 10 ms timer raising 66 drives onLeave24.
     */
    public final void onEnter24()
    {
        Carousel panel = panels[PANEL_HEADER];
        panel.setFocus( false );
        correct = QuestLoader.matches( questIndex, choice );
        TextBox bubble;
        if( correct )
        {
            bubble = TextBox.fromImage( 48 );
            streak++;
        }
        else
        {
            bubble = TextBox.fromImage( 47 );
        }
        revealHeight = bubble.bounds.getHeight();
        revealWidth = bubble.bounds.getWidth();
        bubble.bounds.center( area, false );
        // Starts 0 px wide with its height kept; onLeave24 widens it step by step.
        bubble.bounds.setSize( 0, revealHeight );
        panel.addItem( bubble, 0 );
        // Only a wrong answer in mode pickIndex 0 shows the right answer next; it raises 89, not 67.
        showRightAnswer = !correct && pickIndex == 0;
        timerId = TimerPool.start( 10, 66, true );
        TimerPool.resume( timerId );
        slideIndex = 0;
        panels[PANEL_BOTTOMBAR] = null;
    }

    private int slideIndex;

    /**
     * Five 66 ticks widen the bubble to full width, 20 more keep it on screen, then the state ends
     * with 89 or 67; key 40 skips the wait once the bubble is full. Example: a 100 px bubble is
     * 40, 60, 70, 80 and 100 px wide on the first five ticks.
     */
    public final void onLeave24()
    {
        if( KeyInput.wasPressed( 40 ) && slideIndex >= slideDistances.length )
        {
            KeyInput.clearKeys();
            if( showRightAnswer )
            {
                KeyInput.pressKey( 89 );
            }
            else
            {
                KeyInput.pressKey( 67 );
            }
            TimerPool.stop( timerId );
            timerId = -1;
            KeyInput.setBank( 0 );
        }
        // Sound 8 or 9 plays while slideIndex is 1, right after the first widening step.
        if( slideIndex == 1 )
        {
            Screen.play( correct ? 8 : 9 );
        }
        if( KeyInput.wasPressed( 66 ) )
        {
            if( slideIndex < slideDistances.length )
            {
                final Carousel infoPanel = panels[PANEL_HEADER];
                focusedItem = infoPanel.getItem( infoPanel.count - 1 );
                focusedItem.bounds.setSize( revealWidth - slideDistances[slideIndex], revealHeight );
                slideIndex++;
            }
            else
            {
                slideIndex++;
                if( slideIndex - slideDistances.length >= 20 )
                {
                    KeyInput.clearKeys();
                    if( showRightAnswer )
                    {
                        KeyInput.pressKey( 89 );
                    }
                    else
                    {
                        KeyInput.pressKey( 67 );
                    }
                    TimerPool.stop( timerId );
                    timerId = -1;
                    KeyInput.setBank( 0 );
                }
            }
        }
        // On the fifteenth question the closing 67 is taken as 92.
        if( KeyInput.wasPressed( 67 ) && 14 == roundNo )
        {
            KeyInput.mapKey( 67, 92 );
        }
    }

    /**
     * Pop-up with the text of the right choice, closed by the 2 s timer or by key 40.
     */
    public final void onEnter25()
    {
        final Carousel infoPanel = panels[PANEL_HEADER];
        infoPanel.setFocus( false );
        final TextBox infoDlg = makeBox( 44, 45, 3564208, 100, 100 );
        infoDlg.bounds.center( area, true );
        infoPanel.addItem( infoDlg, 0 );
        final String hint = TextResources.getText( QuestLoader.getChoiceText( questIndex, QuestLoader.getRightChoice( questIndex ) ) );
        if( !"".equals( hint ) )
        {
            Rect area = new Rect( hint, 0 );
            area.center( infoDlg.bounds, true );
            infoDlg.setText( hint, area, 0, false );
        }
        int timeout;
        // As in onLeave24, the fifteenth question (roundNo 14) ends with 92.
        if( 14 == roundNo )
        {
            timeout = 92;
        }
        else
        {
            timeout = 67;
        }
        panels[PANEL_BOTTOMBAR] = null;
        timerId = TimerPool.start( 2000, timeout, false );
        TimerPool.resume( timerId );
    }

    public final void onLeave25()
    {
        if( KeyInput.wasPressed( 40 ) )
        {
            KeyInput.clearKeys();
            KeyInput.pressKey( TimerPool.getEvent( timerId ) );
            TimerPool.stop( timerId );
            timerId = -1;
            KeyInput.setBank( 0 );
        }
    }

    /**
     * Explanation pop-up for the current question; its right label raises 91, and onArrive26
     * removes it again.
     */
    public final void onEnter26()
    {
        Carousel infoPanel = panels[PANEL_HEADER];
        infoPanel.setFocus( false );
        String hint = TextResources.getText( QuestLoader.getExplanationText( questIndex ) );
        final TextBox infoDlg = makeBox( 44, 45, 3564208, 100, 100 );
        infoDlg.bounds.center( area, true );
        infoPanel.addItem( infoDlg, 0 );
        if( !"".equals( hint ) )
        {
            Rect textArea = new Rect( 0, 0, 90, 80 );
            infoDlg.setText( hint, textArea, 0, true );
            infoDlg.alignment = 1;
            infoDlg.textArea.center( infoDlg.bounds, true );
        }
        panels[PANEL_BOTTOMBAR] = null;
        setInfoLabels( null, -1, TextResources.getText( 1 ), 91 );
    }

    public final void onArrive26()
    {
        Carousel infoPanel = panels[PANEL_HEADER];
        infoPanel.removeLast( 1 );
        infoPanel.setFocus( true );
    }

    /**
     * Closing dialog from the streak: 23 up to 5 right, 25 up to 10, otherwise 27, each plus
     * QuestLoader.randomBelow(2); above 10 with pickIndex 2 it is 29.
     */
    public final void onEnter27()
    {
        int index = QuestLoader.randomBelow( 2 );
        if( streak <= 5 )
        {
            index += 23;
        }
        else if( streak <= 10 )
        {
            index += 25;
        }
        else if( pickIndex == 2 )
        {
            index = 29;
        }
        else
        {
            index += 27;
        }
        DialogLoader.select( index );
        clearPanels();
        setInfoLabels( null, -1, TextResources.getText( 6 ), 80 );
        addStatusItem( 18, 45 );
        final Carousel selectPanel = new Carousel( 15, area, null, null );
        setPanel( selectPanel, PANEL_HEADER );
        buildSlider( selectPanel );
    }

    public final void onLeave27()
    {
        onLeave10();
    }

    /**
     * Duel setup menu; onLeave13 maps its picks to 88 and sets mode. The pair counters restart
     * here.
     */
    public final void onEnter13()
    {
        mode = -1;
        T9TextField.releaseTimers();
        clearPanels();
        final int[] menuItems = new int[]
        {
            15, 25, 21
        };
        final int[] menuTexts = new int[]
        {
            57, 58, 59
        };
        final int[] menuHints = new int[]
        {
            45, 46, 47
        };
        currentItem = 5;
        final Carousel selectorPanel = buildSelector( menuItems, menuTexts, menuHints, selections[currentItem] );
        setPanel( selectorPanel, PANEL_HEADER );
        setInfoLabels( null, -1, TextResources.getText( 1 ), 74 );
        addStatusItem( 18, 82 );
        selectorPanel.setFocus( false );
        panels[PANEL_BOTTOMBAR].setFocus( false );
        panels[PANEL_BOTTOMBAR].enabled = false;
        pairIndex = 0;
        pairSide = 0;
        Screen.play( 2 );
    }

    public final void onLeave13()
    {
        if( KeyInput.mapKey( 57, 88 ) )
        {
            mode = 0;
            return;
        }
        if( KeyInput.mapKey( 58, 88 ) )
        {
            mode = 1;
            return;
        }
        if( KeyInput.mapKey( 59, 88 ) )
        {
            mode = 2;
            return;
        }
        updateSlide();
    }

    /**
     * Duel question for one player. Both players get the same question: side 0 shows the cursor's
     * question; side 1 reads the same one and then moves the cursor on. Returning from 9 on side 1
     * first steps the cursor back, undoing that earlier move.
     */
    public final void onEnter28()
    {
        T9TextField.releaseTimers();
        clearPanels();
        setInfoLabels( TextResources.getText( 5 ), 99, null, -1 );
        addStatusItem( 18, 82 );
        final Carousel infoPanel = new Carousel( 11, area, null, null );
        setPanel( infoPanel, PANEL_HEADER );
        choice = 0;
        try
        {
            if( pairSide == 1 && previousState == 9 )
            {
                QuestLoader.prevChoice();
            }
            questIndex = QuestLoader.currentChoice();
            if( pairSide == 1 )
            {
                QuestLoader.nextChoice();
            }
        }
        catch( Exception e )
        {
        }
        maxChoice = QuestLoader.getChoiceCount( questIndex );
        try
        {
            showQuestText( questIndex, infoPanel );
        }
        catch( Exception e )
        {
        }
        // Title: part 0 of text 68, the pair number counted from 1, part 2 of text 68 and the
        // current player's name.
        String questionText = TextResources.getText( 68, 0 ) + (pairIndex + 1) + " " + TextResources.getText( 68, 2 ) + " " + ((pairSide == 0) ? inputA.getText() : inputB.getText());
        TextBox title = TextBox.fromString( questionText );
        title.bounds.alignRight( area );
        title.bounds.translate( -5, 5 );
        title.bounds.expand( 0, 1 );
        infoPanel.addItem( title, 2 );
        initialized = false;
        updateHeader( questIndex, choice );
    }

    public final void onLeave28()
    {
        // Key 82 records the current player's answer and hands the turn over; after side 1 the
        // pair number grows, and after the tenth pair 82 is taken as 92. Example: pair 3, side 1
        // writes bit 13.
        if( KeyInput.wasPressed( 82 ) )
        {
            // Player one uses bits 0-9, player two bits 10-19
            switch( pairSide )
            {
                case 0:
                    if( QuestLoader.matches( questIndex, choice ) )
                    {
                        answerBits |= 1 << pairIndex;
                        break;
                    }
                    answerBits &= ~(1 << pairIndex);
                    break;

                case 1:
                    if( QuestLoader.matches( questIndex, choice ) )
                    {
                        answerBits |= 1 << (10 + pairIndex);
                        break;
                    }
                    answerBits &= ~(1 << (10 + pairIndex));
                    break;

                default:
                    break;
            }
            pairSide++;
            if( 2 == pairSide )
            {
                pairSide = 0;
                pairIndex++;
                if( pairIndex == 10 )
                {
                    KeyInput.mapKey( 82, 92 );
                }
            }
        }
        handleInput();
    }

    /**
     * Duel result dialog: each player's right answers are counted and doubled for mode 1 or
     * quadrupled for mode 2, so 7 right in mode 2 give 28. Dialog 31, 32 or 33 follows a win by A,
     * a win by B or a tie.
     */
    public final void onEnter29()
    {
        scoreB = 0;
        scoreA = 0;
        for( int i = 0; i < 10; i++ )
        {
            if( (answerBits & (1 << i)) != 0 )
            {
                scoreA++;
            }
            if( (answerBits & (1 << (10 + i))) != 0 )
            {
                scoreB++;
            }
        }
        if( mode == 1 )
        {
            scoreA = scoreA << 1;
            scoreB = scoreB << 1;
        }
        else if( mode == 2 )
        {
            scoreA = scoreA << 2;
            scoreB = scoreB << 2;
        }
        if( scoreA > scoreB )
        {
            DialogLoader.select( 31 );
        }
        else if( scoreB > scoreA )
        {
            DialogLoader.select( 32 );
        }
        else
        {
            DialogLoader.select( 33 );
        }
        clearPanels();
        setInfoLabels( null, -1, TextResources.getText( 6 ), 80 );
        addStatusItem( 18, 45 );
        final Carousel selectPanel = new Carousel( 20, area, null, null );
        setPanel( selectPanel, PANEL_HEADER );
        buildSlider( selectPanel );
    }

    public final void onLeave29()
    {
        onLeave10();
    }

    public final void onEnter30()
    {
        clearPanels();
        // The left label (text 54, key 96) appears only when coming from 5 or 9.
        if( previousState != 5 && previousState != 9 )
        {
            setInfoLabels( null, -1, TextResources.getText( 5 ), 80 );
        }
        else
        {
            setInfoLabels( TextResources.getText( 54 ), 96, TextResources.getText( 5 ), 80 );
        }
        Carousel highScorePanel = new Carousel( 9, area, null, null );
        TextBox box = makeBox( 42, 43, 6861315, area.right - 12, area.bottom - 10 );
        box.bounds.center( area, true );
        highScorePanel.addItem( box, 5 );
        TextBox highScoreTitle = TextBox.fromImage( 51 );
        highScoreTitle.bounds.centerHorizontally( area, false );
        highScoreTitle.bounds.translate( 0, 20 );
        highScorePanel.addItem( highScoreTitle, 0 );
        TextBox topPlayerBox = TextBox.fromImage( 49 );
        topPlayerBox.bounds.translate( 10, 47 );
        highScorePanel.addItem( topPlayerBox, 0 );
        int rowIndex = 0;
        int baseLine = topPlayerBox.bounds.top;
        final int leftX = topPlayerBox.bounds.right;
        final TextBox[] data = new TextBox[5];
        for( int i = 0; i < 5; i++ )
        {
            // Each row is the trimmed name, as many dots as fit into the free width and the score,
            // 13 px below the row above. Example: free width 80, name 30, score 15 and dot 3 px
            // give (80 - 30 - 15) / 3 = 11 dots.
            String row = SaveFlags.names[i].trim();
            final int firstRowWidth = box.bounds.getWidth() - leftX;
            final int rowWidth = firstRowWidth - ImageHeaders.stringWidth( row, 0 );
            final int splitTextWidth = rowWidth - ImageHeaders.stringWidth( String.valueOf( SaveFlags.scores[i] ), 0 );
            // Fill the gap between name and score with dots
            final int repeatSplit = splitTextWidth / ImageHeaders.stringWidth( ".", 0 );
            for( int count = 0; count < repeatSplit; count++ )
            {
                row += ".";
            }
            data[i] = TextBox.fromString( row + SaveFlags.scores[i] );
            data[i].bounds.translate( leftX, baseLine );
            data[i].setBackground( null, 0xFF00FF, -1 );
            baseLine += 13;
            highScorePanel.addItem( data[i], 0 );
        }
        setPanel( highScorePanel, PANEL_HEADER );
        Screen.play( 4 );
    }

    /**
     * Duel name screen. Keys 13 or 12 swap the active field. Once field B has been activated and
     * both names are non-empty and differ, 66 is taken as 98; before that, 66 moves input to field
     * B.
     */
    public final void onLeave31()
    {
        KeyInput.mapKey( 74, 101 );
        if( KeyInput.wasPressed( 13 ) || KeyInput.wasPressed( 12 ) )
        {
            if( inputA.isActive() )
            {
                inputB.setActive( true );
                inputA.setActive( false );
                inputChanged = true;
            }
            else
            {
                inputChanged = false;
                inputA.setActive( true );
                inputB.setActive( false );
            }
        }
        if( inputChanged && inputB.isActive() && inputB.getText().length() != 0 && inputA.getText().length() != 0 && inputB.getText().compareTo( inputA.getText() ) != 0 )
        {
            KeyInput.mapKey( 66, 98 );
        }
        if( KeyInput.wasPressed( 66 ) )
        {
            inputChanged = true;
            inputA.setActive( false );
            inputB.setActive( true );
        }
    }

    public final void onEnter31()
    {
        clearPanels();
        // Turns off MainCanvas.extendedKeys for typing; clearPanels and onArrive31 turn it back
        // on.
        MainCanvas.extendedKeys = false;
        Carousel namePanel = new Carousel( 8, area, null, null );
        setPanel( namePanel, PANEL_HEADER );
        TextBox title = TextBox.fromString( TextResources.getText( 66 ) );
        title.bounds.centerHorizontally( namePanel.frame, false );
        title.bounds.translate( 0, 13 );
        namePanel.addItem( title, 0 );
        title.bounds.centerHorizontally( area, false );
        TextBox topNamePlaceholder = TextBox.fromString( TextResources.getText( 67 ) + " 1:" );
        topNamePlaceholder.bounds.centerHorizontally( namePanel.frame, false );
        topNamePlaceholder.bounds.translate( 0, 29 );
        topNamePlaceholder.setBackground( null, 0xFF00FF, -1 );
        topNamePlaceholder.bounds.centerHorizontally( area, false );
        namePanel.addItem( topNamePlaceholder, 0 );
        TextBox bottomNamePlaceholder = TextBox.fromString( TextResources.getText( 67 ) + " 2:" );
        bottomNamePlaceholder.bounds.centerHorizontally( namePanel.frame, false );
        bottomNamePlaceholder.bounds.translate( 0, 75 );
        bottomNamePlaceholder.setBackground( null, 0xFF00FF, -1 );
        bottomNamePlaceholder.bounds.centerHorizontally( area, false );
        namePanel.addItem( bottomNamePlaceholder, 0 );
        TextBox separator = TextBox.fromImage( 15 );
        separator.bounds.centerHorizontally( area, false );
        separator.bounds.translate( 0, 42 );
        namePanel.addItem( separator, 2 );
        separator = TextBox.fromImage( 15 );
        separator.bounds.centerHorizontally( area, false );
        separator.bounds.translate( 0, 88 );
        namePanel.addItem( separator, 2 );
        // Fields are made once with the default names of texts 57 and 58, so later visits keep the
        // typed names.
        if( null == inputA )
        {
            inputA = new T9TextField( new Rect( 35, 48, 128, 59 ) );
            inputA.setBackground( null, 0xFF00FF, -1 );
            inputA.setInputMode( 71 );
            inputA.setText( TextResources.getText( 57 ) );
        }
        if( null == inputB )
        {
            inputB = new T9TextField( new Rect( 35, 94, 128, 105 ) );
            inputB.setBackground( null, 0xFF00FF, -1 );
            inputB.setInputMode( 71 );
            inputB.setText( TextResources.getText( 58 ) );
        }
        inputA.setActive( true );
        inputB.setActive( false );
        namePanel.addItem( inputA, 1 );
        namePanel.addItem( inputB, 2 );
        final TextBox nameDialog = makeBox( 42, 43, 6861315, area.right - 12, area.bottom - 10 );
        nameDialog.bounds.center( area, true );
        namePanel.addItem( nameDialog, 5 );
        setInfoLabels( null, -1, TextResources.getText( 1 ), 74 );
        addStatusItem( 18, 66 );
        inputChanged = false;
        pairIndex = 0;
    }

    /**
     * Mode 1 and 2 give layout direction 1 and 2, anything else 0; the duel record starts empty.
     */
    public final void onArrive31()
    {
        MainCanvas.extendedKeys = true;
        int direction = 0;
        switch( mode )
        {
            case 1:
                direction = 1;
                break;

            case 2:
                direction = 2;
                break;

            default:
                break;
        }
        QuestLoader.layout( direction, 2 );
        answerBits = 0;
    }

    /**
     * High-score name entry with an empty bar; onLeave35 adds the confirm item once a name is
     * typed.
     */
    public final void onEnter35()
    {
        clearPanels();
        MainCanvas.extendedKeys = false;
        Carousel header = new Carousel( 5, area, null, null );
        setPanel( header, PANEL_HEADER );
        TextBox tutorial = TextBox.fromString( TextResources.getText( 60 ) );
        tutorial.bounds.translate( 0, 40 );
        tutorial.setBackground( null, 0xFF00FF, -1 );
        tutorial.bounds.centerHorizontally( area, false );
        header.addItem( tutorial, 0 );
        TextBox separator = TextBox.fromImage( 15 );
        separator.bounds.centerHorizontally( area, false );
        separator.bounds.translate( 0, 65 );
        header.addItem( separator, 2 );
        nameInput = new T9TextField( new Rect( 35, 70, 128, 81 ) );
        nameInput.setActive( true );
        nameInput.setBackground( null, 0xFF00FF, -1 );
        nameInput.setInputMode( 71 );
        header.addItem( nameInput, 1 );
        TextBox bottomBox = makeBox( 42, 43, 6861315, area.right - 12, area.bottom - 10 );
        bottomBox.bounds.center( area, true );
        header.addItem( bottomBox, 5 );
        setInfoLabels( null, -1, null, -1 );
        inputChanged = false;
    }

    public final void onLeave35()
    {
        // The confirm item is added once per visit; onEnter35 resets inputChanged.
        if( nameInput.getText().trim().length() > 0 && !inputChanged )
        {
            addStatusItem( 18, 80 );
            inputChanged = true;
        }
        // A blank name drops 80, so the entry cannot be confirmed while empty.
        if( nameInput.getText().trim().length() == 0 )
        {
            KeyInput.clearKey( 80 );
        }
    }

    /**
     * Inserts the score above the first entry it equals or beats, shifting lower entries down and
     * dropping the fifth. Example: table 100, 90, 80, 70, 60 and score 80 give place 2 and 100,
     * 90, 80, 80, 70. A score below all five changes nothing, but the table is still saved.
     */
    public final void onArrive35()
    {
        int position;
        for( position = 0; position < 5; position++ )
        {
            if( currentScore >= SaveFlags.scores[position] )
            {
                for( int i = 4; i > position; i-- )
                {
                    SaveFlags.names[i] = SaveFlags.names[i - 1];
                    SaveFlags.scores[i] = SaveFlags.scores[i - 1];
                }
                SaveFlags.names[position] = nameInput.getText().trim();
                SaveFlags.scores[position] = currentScore;
                break;
            }
        }
        SaveFlags.save();
        T9TextField.releaseTimers();
        nameInput = null;
    }

    public final void onLeave32()
    {
        onLeave10();
    }

    /**
     * Duel reveal, like onEnter24 but without streak or right-answer pop-up; onLeave33 ends it
     * with 102.
     */
    public final void onEnter33()
    {
        Carousel panel = panels[PANEL_HEADER];
        panel.setFocus( false );
        correct = QuestLoader.matches( questIndex, choice );
        TextBox bubble = TextBox.fromImage( correct ? 48 : 47 );
        revealWidth = bubble.bounds.getWidth();
        revealHeight = bubble.bounds.getHeight();
        slideIndex = 0;
        bubble.bounds.center( area, false );
        bubble.bounds.setSize( 0, bubble.bounds.getHeight() );
        panel.addItem( bubble, 0 );
        timerId = TimerPool.start( 10, 66, true );
        panels[PANEL_BOTTOMBAR] = null;
        TimerPool.resume( timerId );
    }

    /**
     * Same timing as onLeave24: five widening ticks and 20 on screen, or key 40 once the bubble is
     * full.
     */
    public final void onLeave33()
    {
        if( KeyInput.wasPressed( 40 ) && slideIndex >= slideDistances.length )
        {
            KeyInput.clearKeys();
            KeyInput.pressKey( 102 );
            TimerPool.stop( timerId );
            timerId = -1;
            KeyInput.setBank( 0 );
        }
        if( slideIndex == 1 )
        {
            Screen.play( correct ? 8 : 9 );
        }
        if( KeyInput.wasPressed( 66 ) )
        {
            if( slideIndex < slideDistances.length )
            {
                final Carousel panel = panels[PANEL_HEADER];
                focusedItem = panel.getItem( panel.count - 1 );
                focusedItem.bounds.setSize( revealWidth - slideDistances[slideIndex], revealHeight );
                slideIndex++;
                return;
            }
            slideIndex++;
            if( slideIndex - slideDistances.length >= 20 )
            {
                KeyInput.clearKeys();
                KeyInput.pressKey( 102 );
                TimerPool.stop( timerId );
                timerId = -1;
                KeyInput.setBank( 0 );
            }
        }
    }

    /**
     * Duel intro dialog 30; the pair count restarts.
     */
    public final void onEnter32()
    {
        clearPanels();
        DialogLoader.select( 30 );
        final Carousel selectPanel = new Carousel( 15, area, null, null );
        setPanel( selectPanel, PANEL_HEADER );
        setInfoLabels( null, -1, TextResources.getText( 6 ), 80 );
        addStatusItem( 18, 45 );
        pairIndex = 0;
        buildSlider( selectPanel );
    }

    /**
     * Saves the solo game: cursor, answer bits and the 30 question selections.
     */
    public final void saveProgress()
    {
        SaveFlags.currentLevel = QuestLoader.cursor;
        SaveFlags.flags = answerBits;
        for( int i = 0; i < 30; i++ )
        {
            SaveFlags.levelStates[i] = QuestLoader.selection[i];
        }
        SaveFlags.save();
    }

    /**
     * Reverses saveProgress and derives the round counters from the cursor: cursor 23 gives round
     * 2 with 3 answered.
     */
    public final void restoreProgress()
    {
        QuestLoader.count = 30;
        QuestLoader.cursor = SaveFlags.currentLevel;
        roundCount = QuestLoader.cursor / 10;
        answeredCount = QuestLoader.cursor % 10;
        answerBits = SaveFlags.flags;
        for( int i = 0; i < 30; i++ )
        {
            QuestLoader.selection[i] = SaveFlags.levelStates[i];
        }
    }

    /**
     * Resets the saved game and the cursor to 0 and writes the save.
     */
    public final void clearProgress()
    {
        SaveFlags.currentLevel = 0;
        SaveFlags.flags = 0;
        for( int i = 0; i < 30; i++ )
        {
            SaveFlags.levelStates[i] = 0;
        }
        QuestLoader.cursor = 0;
        SaveFlags.save();
    }

    public final void onEnter36()
    {
        final Carousel resultPanel = panels[PANEL_HEADER];
        TextBox bg = makeBox( 44, 45, 3564208, 120, 120 );
        bg.bounds.center( area, false );
        resultPanel.addItem( bg, 0 );
        TextBox winnerImage = TextBox.fromImage( 46 );
        winnerImage.bounds.alignTop( bg.bounds );
        winnerImage.bounds.centerHorizontally( bg.bounds, false );
        winnerImage.bounds.translate( 0, 20 );
        boolean winnerIsA = false;
        int resultTextId;
        boolean showName;
        if( scoreA > scoreB )
        {
            resultTextId = 63;
            showName = true;
            winnerIsA = true;
        }
        else if( scoreA < scoreB )
        {
            resultTextId = 63;
            showName = true;
            winnerIsA = false;
        }
        else
        {
            resultTextId = 65;
            showName = false;
        }
        TextBox resultText = TextBox.fromString( TextResources.getText( resultTextId ) );
        resultText.bounds.centerVertically( winnerImage.bounds, false );
        resultText.bounds.centerHorizontally( bg.bounds, false );
        resultText.bounds.translate( 0, -30 );
        resultPanel.addItem( resultText, 0 );
        if( showName )
        {
            resultPanel.addItem( winnerImage, 0 );
            TextBox player = TextBox.fromString( winnerIsA ? inputA.getText() : inputB.getText() );
            player.bounds.center( winnerImage.bounds, false );
            player.bounds.translate( 2, -10 );
            resultPanel.addItem( player, 0 );
        }
        else
        {
            resultText.bounds.translate( 0, 20 );
        }
        TextBox nameA = TextBox.fromString( inputA.getText() );
        nameA.bounds.alignBottom( bg.bounds );
        nameA.bounds.translate( 7, -40 );
        resultPanel.addItem( nameA, 0 );
        TextBox nameB = TextBox.fromString( inputB.getText() );
        nameB.bounds.alignBottom( bg.bounds );
        nameB.bounds.translate( 7, -15 );
        resultPanel.addItem( nameB, 0 );
        TextBox image = TextBox.fromImage( 52 );
        image.bounds.centerVertically( nameA.bounds, false );
        image.bounds.alignRight( bg.bounds );
        image.bounds.translate( -3, -17 );
        resultPanel.addItem( image, 0 );
        TextBox scoreBox = TextBox.fromStringWithFont( String.valueOf( scoreA ), 2 );
        scoreBox.bounds.centerVertically( nameA.bounds, false );
        scoreBox.bounds.centerHorizontally( image.bounds, false );
        scoreBox.bounds.translate( 2, 10 );
        resultPanel.addItem( scoreBox, 0 );
        TextBox scoreBoxB = TextBox.fromStringWithFont( String.valueOf( scoreB ), 2 );
        scoreBoxB.bounds.centerVertically( nameB.bounds, false );
        scoreBoxB.bounds.centerHorizontally( image.bounds, false );
        scoreBoxB.bounds.translate( 2, 10 );
        resultPanel.addItem( scoreBoxB, 0 );
        panels[PANEL_BOTTOMBAR] = null;
        setInfoLabels( null, -1, null, -1 );
        addStatusItem( 18, 111 );
        Screen.play( 0 );
    }

    /**
     * Common entry step: for the info-page states 6, 8 and 7, the bar is replaced by an empty one
     * holding image 4 centred 2 px down as a frame, and the canvas is repainted at once.
     */
    public final void onEnter()
    {
        for( int i = 0; i < pageStates.length; i++ )
        {
            if( state == pageStates[i] )
            {
                panels[PANEL_BOTTOMBAR] = null;
                setInfoLabels( null, -1, null, -1 );
                TextBox frame = TextBox.fromImage( 4 );
                frame.bounds.centerHorizontally( panels[PANEL_BOTTOMBAR].origin, true );
                frame.bounds.translate( 0, 2 );
                panels[PANEL_BOTTOMBAR].addItem( frame, 0 );
                CMIDlet.canvas.repaint();
                CMIDlet.canvas.serviceRepaints();
            }
        }
    }
}
