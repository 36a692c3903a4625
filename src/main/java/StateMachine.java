/**
 * Runs a table-driven state machine whose moves are triggered by pressed keys. The constructor
 * fills 84 rows of (from state, to state, key) and queues key 68 so the first advance moves the
 * start state 3 to state 0. Each advance call runs the leave hook of the current state, then takes
 * the first row in table order whose from state matches and whose key `KeyInput` reports as
 * pressed. On a move it updates `previousState` and `state`, calls the generic `onEnter`, the
 * arrive hook keyed on the state just left, `Screen.stop` and the enter hook of the new state,
 * then clears that key. Subclasses supply every hook; `state`, `previousState` and `transitions`
 * are public and shared with them.
 */
public abstract class StateMachine 
{
  /**
   * Row order matters: `advance` scans rows 0 to 83 and stops at the first match, so when one
   * state has several rows whose keys are all pressed, the lowest row index wins.
   */
  public StateMachine()
  {
    // Fill the transitions: from state, to state, key
    transitions[0][0] = 0;   transitions[0][1] = 4;   transitions[0][2] = 67;
    transitions[1][0] = 1;   transitions[1][1] = 2;   transitions[1][2] = 67;
    transitions[2][0] = 3;   transitions[2][1] = 0;   transitions[2][2] = 68;
    transitions[3][0] = 2;   transitions[3][1] = 5;   transitions[3][2] = 68;
    transitions[4][0] = 2;   transitions[4][1] = 6;   transitions[4][2] = 69;
    transitions[5][0] = 2;   transitions[5][1] = 7;   transitions[5][2] = 70;
    transitions[6][0] = 2;   transitions[6][1] = 8;   transitions[6][2] = 71;
    transitions[7][0] = 2;   transitions[7][1] = 9;   transitions[7][2] = 72;
    transitions[8][0] = 5;   transitions[8][1] = 2;   transitions[8][2] = 73;
    transitions[9][0] = 6;   transitions[9][1] = 2;   transitions[9][2] = 74;
    transitions[10][0] = 7;  transitions[10][1] = 2;  transitions[10][2] = 74;
    transitions[11][0] = 8;  transitions[11][1] = 2;  transitions[11][2] = 74;
    transitions[12][0] = 9;  transitions[12][1] = 2;  transitions[12][2] = 75;
    transitions[13][0] = 5;  transitions[13][1] = 11; transitions[13][2] = 76;
    transitions[14][0] = 5;  transitions[14][1] = 12; transitions[14][2] = 77;
    transitions[15][0] = 5;  transitions[15][1] = 32; transitions[15][2] = 78;
    transitions[16][0] = 5;  transitions[16][1] = 30; transitions[16][2] = 79;
    transitions[17][0] = 12; transitions[17][1] = 5;  transitions[17][2] = 74;
    transitions[18][0] = 15; transitions[18][1] = 16; transitions[18][2] = 80;
    transitions[19][0] = 16; transitions[19][1] = 17; transitions[19][2] = 81;
    transitions[20][0] = 16; transitions[20][1] = 15; transitions[20][2] = 74;
    transitions[21][0] = 11; transitions[21][1] = 18; transitions[21][2] = 80;
    transitions[22][0] = 18; transitions[22][1] = 33; transitions[22][2] = 82;
    transitions[23][0] = 19; transitions[23][1] = 11; transitions[23][2] = 80;
    transitions[24][0] = 19; transitions[24][1] = 5;  transitions[24][2] = 83;
    transitions[25][0] = 20; transitions[25][1] = 2;  transitions[25][2] = 74;
    transitions[26][0] = 2;  transitions[26][1] = 20; transitions[26][2] = 84;
    transitions[27][0] = 20; transitions[27][1] = 21; transitions[27][2] = 82;
    transitions[28][0] = 21; transitions[28][1] = 2;  transitions[28][2] = 80;
    transitions[29][0] = 18; transitions[29][1] = 11; transitions[29][2] = 74;
    transitions[30][0] = 11; transitions[30][1] = 5;  transitions[30][2] = 74;
    transitions[31][0] = 10; transitions[31][1] = 22; transitions[31][2] = 80;
    transitions[32][0] = 14; transitions[32][1] = 22; transitions[32][2] = 80;
    transitions[33][0] = 22; transitions[33][1] = 14; transitions[33][2] = 85;
    // Self-loops still run the leave and enter hooks and stop the sound.
    transitions[34][0] = 22; transitions[34][1] = 22; transitions[34][2] = 67;
    transitions[35][0] = 22; transitions[35][1] = 22; transitions[35][2] = 86;
    transitions[36][0] = 22; transitions[36][1] = 15; transitions[36][2] = 87;
    transitions[37][0] = 17; transitions[37][1] = 16; transitions[37][2] = 80;
    transitions[38][0] = 12; transitions[38][1] = 23; transitions[38][2] = 88;
    transitions[39][0] = 23; transitions[39][1] = 24; transitions[39][2] = 82;
    transitions[40][0] = 24; transitions[40][1] = 25; transitions[40][2] = 89;
    transitions[41][0] = 25; transitions[41][1] = 23; transitions[41][2] = 67;
    transitions[42][0] = 23; transitions[42][1] = 26; transitions[42][2] = 90;
    transitions[43][0] = 26; transitions[43][1] = 23; transitions[43][2] = 91;
    transitions[44][0] = 24; transitions[44][1] = 27; transitions[44][2] = 92;
    transitions[45][0] = 27; transitions[45][1] = 5;  transitions[45][2] = 80;
    transitions[46][0] = 24; transitions[46][1] = 23; transitions[46][2] = 67;
    transitions[47][0] = 25; transitions[47][1] = 27; transitions[47][2] = 92;
    transitions[48][0] = 13; transitions[48][1] = 31; transitions[48][2] = 88;
    // State 28 also has self-loops, on keys 82 and 74; like rows 34 and 35, each one still counts
    // as a full transition.
    transitions[49][0] = 28; transitions[49][1] = 28; transitions[49][2] = 82;
    transitions[50][0] = 28; transitions[50][1] = 28; transitions[50][2] = 74;
    transitions[51][0] = 28; transitions[51][1] = 29; transitions[51][2] = 92;
    transitions[52][0] = 13; transitions[52][1] = 5;  transitions[52][2] = 74;
    transitions[53][0] = 29; transitions[53][1] = 36; transitions[53][2] = 80;
    transitions[54][0] = 22; transitions[54][1] = 9;  transitions[54][2] = 93;
    transitions[55][0] = 23; transitions[55][1] = 5;  transitions[55][2] = 94;
    transitions[56][0] = 4;  transitions[56][1] = 21; transitions[56][2] = 67;
    transitions[57][0] = 21; transitions[57][1] = 1;  transitions[57][2] = 95;
    transitions[58][0] = 30; transitions[58][1] = 9;  transitions[58][2] = 96;
    transitions[59][0] = 9;  transitions[59][1] = 22; transitions[59][2] = 97;
    transitions[60][0] = 9;  transitions[60][1] = 5;  transitions[60][2] = 93;
    transitions[61][0] = 31; transitions[61][1] = 28; transitions[61][2] = 98;
    transitions[62][0] = 28; transitions[62][1] = 9;  transitions[62][2] = 99;
    transitions[63][0] = 9;  transitions[63][1] = 28; transitions[63][2] = 100;
    transitions[64][0] = 31; transitions[64][1] = 13; transitions[64][2] = 101;
    transitions[65][0] = 32; transitions[65][1] = 13; transitions[65][2] = 80;
    transitions[66][0] = 33; transitions[66][1] = 19; transitions[66][2] = 102;
    transitions[67][0] = 21; transitions[67][1] = 30; transitions[67][2] = 103;
    transitions[68][0] = 5;  transitions[68][1] = 34; transitions[68][2] = 104;
    transitions[69][0] = 34; transitions[69][1] = 10; transitions[69][2] = 105;
    transitions[70][0] = 34; transitions[70][1] = 22; transitions[70][2] = 106;
    transitions[71][0] = 34; transitions[71][1] = 5;  transitions[71][2] = 107;
    transitions[72][0] = 5;  transitions[72][1] = 10; transitions[72][2] = 108;
    transitions[73][0] = 16; transitions[73][1] = 35; transitions[73][2] = 80;
    transitions[74][0] = 35; transitions[74][1] = 30; transitions[74][2] = 80;
    transitions[75][0] = 10; transitions[75][1] = 5;  transitions[75][2] = 109;
    transitions[76][0] = 16; transitions[76][1] = 30; transitions[76][2] = 79;
    transitions[77][0] = 30; transitions[77][1] = 5;  transitions[77][2] = 80;
    transitions[78][0] = 9;  transitions[78][1] = 21; transitions[78][2] = 96;
    transitions[79][0] = 9;  transitions[79][1] = 30; transitions[79][2] = 110;
    transitions[80][0] = 36; transitions[80][1] = 5;  transitions[80][2] = 111;
    transitions[81][0] = 14; transitions[81][1] = 9;  transitions[81][2] = 93;
    transitions[82][0] = 9;  transitions[82][1] = 14; transitions[82][2] = 112;
    transitions[83][0] = 34; transitions[83][1] = 14; transitions[83][2] = 113;

    // Start in state 3; the pending key 68 moves it on to state 0
    KeyInput.pressKey( 68 );

    // State 3 is never the target of any row, so this constructor is the only way to reach it; it
    // has neither an enter hook nor a leave hook.
    state = 3;
  }
 
  /** Advances the state machine. */
  public void advance()
  {
    // The leave hook of the current state runs on every call, whether or not a row matches
    // afterwards, so these hooks must be able to run once per tick without harm.
    this.beforeTransition();
    
    // The bound 84 must match the number of rows allocated in `transitions` and filled in the
    // constructor; adding a row means changing all three.
    for( int i = 0; i < 84; i++ )
    {
      // A row is taken only if it starts from the current state and its key is pressed. For
      // example, in state 5 with keys 76 and 77 both pressed, row 13 fires and the state becomes
      // 11; key 77 is left pending.
      if( transitions[i][0] == state &&
          KeyInput.wasPressed( transitions[i][2] ) )
      {
        // Hook order on a transition: the generic onEnter first, then the arrive hook of the state
        // just left, then a sound stop, then the enter hook of the new state.
        previousState = state;
        // `state` is updated before any hook runs, so `onEnter` and the enter hook of the new
        // state already see the new value, and `previousState` holds the old one.
        state = transitions[i][1];
        onEnter();
        this.afterTransition();
        Screen.stop();
        enterState();
        // Only the key of the row just taken is cleared; any other pressed key stays set for later
        // calls. After the break, at most one transition happens per call, so a chain of moves
        // needs several `advance` calls.
        KeyInput.clearKey( transitions[i][2] );
        break;
      }
    }
  }
  
  /** Overridable event. */
  public abstract void onEnter();
  
  /** Enters the indicated state. */
  private final void enterState()
  {
    // States outside 0 to 36 fall through the switch with no hook.
    switch( state )
    {
      case 0:  onEnter0(); break;
      case 1:  onEnter1(); break;
      case 2:  onEnter2(); break;
      case 3:  /* Nothing */ break;
      case 4:  onEnter4(); break;
      case 5:  onEnter5(); break;
      case 6:  onEnter6(); break;
      case 7:  onEnter7(); break;
      case 8:  onEnter8(); break;
      case 9:  onEnter9(); break;
      case 10: onEnter10(); break;
      case 11: onEnter11(); break;
      case 12: onEnter12(); break;
      case 13: onEnter13(); break;
      case 14: onEnter14(); break;
      case 15: onEnter15(); break;
      case 16: onEnter16(); break;
      case 17: onEnter17(); break;
      case 18: onEnter18(); break;
      case 19: onEnter19(); break;
      case 20: onEnter20(); break;
      case 21: onEnter21(); break;
      case 22: onEnter22(); break;
      case 23: onEnter23(); break;
      case 24: onEnter24(); break;
      case 25: onEnter25(); break;
      case 26: onEnter26(); break;
      case 27: onEnter27(); break;
      case 28: onEnter28(); break;
      case 29: onEnter29(); break;
      case 30: onEnter30(); break;
      case 31: onEnter31(); break;
      case 32: onEnter32(); break;
      case 33: onEnter33(); break;
      case 34: onEnter34(); break;
      case 35: onEnter35(); break;
      case 36: onEnter36(); break;
    }
  }

  /** Called after we arrive at a new state. */
  private final void afterTransition()
  {
    // Only states 10, 21, 26, 31 and 35 have arrive hooks; leaving any other state calls nothing
    // here.
    switch( previousState )
    {
      
    case 10:  onArrive10(); break;
    case 21:  onArrive21(); break;
    case 26:  onArrive26(); break;
    case 31:  onArrive31(); break;
    case 35:  onArrive35(); break;
    }
  }  
  
  /** Before we leave this state. */
  public final void beforeTransition()
  {
    // No leave hook exists for states 3, 6, 7, 8, 16, 17, 26, 30 and 36; in those states this call
    // does nothing.
    switch(state)
    {
     case 0:  onLeave0(); break;
     case 1:  onLeave1(); break;
     case 2:  onLeave2(); break;
     case 4:  onLeave4(); break;
     case 5:  onLeave5(); break;
     case 9:  onLeave9(); break;
     case 10:  onLeave10(); break;
     case 11:  onLeave11(); break;
     case 12:  onLeave12(); break;
     case 13:  onLeave13(); break;
     case 14:  onLeave14(); break;
     case 15:  onLeave15(); break;
     case 18:  onLeave18(); break;
     case 19:  onLeave19(); break;
     case 20:  onLeave20(); break;
     case 21:  onLeave21(); break;
     case 22:  onLeave22(); break;
     case 23:  onLeave23(); break;
     case 24:  onLeave24(); break;
     case 25:  onLeave25(); break;
     case 27:  onLeave27(); break;
     case 28:  onLeave28(); break;
     case 29:  onLeave29(); break;
     case 31:  onLeave31(); break;
     case 32:  onLeave32(); break;
     case 33:  onLeave33(); break;
     case 34:  onLeave34(); break;
     case 35:  onLeave35(); break;
    }
  }
  
  /**
   * One enter hook exists for each state from 0 to 36 except 3, matching the cases in
   * `enterState`.
   */
  public abstract void onEnter0();
  public abstract void onEnter1();
  public abstract void onEnter2();
  public abstract void onEnter4();
  public abstract void onEnter5();
  public abstract void onEnter6();
  public abstract void onEnter7();
  public abstract void onEnter8();
  public abstract void onEnter9();
  public abstract void onEnter10();
  public abstract void onEnter11();
  public abstract void onEnter12();
  public abstract void onEnter13();
  public abstract void onEnter14();
  public abstract void onEnter15();
  public abstract void onEnter16();
  public abstract void onEnter17();
  public abstract void onEnter18();
  public abstract void onEnter19();
  public abstract void onEnter20();
  public abstract void onEnter21();
  public abstract void onEnter22();
  public abstract void onEnter23();
  public abstract void onEnter24();
  public abstract void onEnter25();
  public abstract void onEnter26();
  public abstract void onEnter27();
  public abstract void onEnter28();
  public abstract void onEnter29();
  public abstract void onEnter30();
  public abstract void onEnter31();
  public abstract void onEnter32();
  public abstract void onEnter33();
  public abstract void onEnter34();
  public abstract void onEnter35();
  public abstract void onEnter36();

  /**
   * Leave hooks exist only for the states listed in `beforeTransition`; a subclass implements all
   * of them even when one has nothing to do.
   */
  public abstract void onLeave0();
  public abstract void onLeave1();
  public abstract void onLeave2();
  public abstract void onLeave4();
  public abstract void onLeave5();
  public abstract void onLeave9();
  public abstract void onLeave10();
  public abstract void onLeave11();
  public abstract void onLeave12();
  public abstract void onLeave13();
  public abstract void onLeave14();
  public abstract void onLeave15();
  public abstract void onLeave18();
  public abstract void onLeave19();
  public abstract void onLeave20();
  public abstract void onLeave21();
  public abstract void onLeave22();
  public abstract void onLeave23();
  public abstract void onLeave24();
  public abstract void onLeave25();
  public abstract void onLeave27();
  public abstract void onLeave28();
  public abstract void onLeave29();
  public abstract void onLeave31();
  public abstract void onLeave32();
  public abstract void onLeave33();
  public abstract void onLeave34();
  public abstract void onLeave35();

  /**
   * These are dispatched on `previousState`, so each one runs after its state has been left, not
   * when it is entered.
   */
  public abstract void onArrive10();
  public abstract void onArrive21();
  public abstract void onArrive26();
  public abstract void onArrive31();
  public abstract void onArrive35();
  
  // Data members
  public int state;
  /**
   * This holds the source state of the most recent transition and stays unchanged until the next
   * row fires.
   */
  public int previousState;
  /**
   * Each row holds from state in column 0, to state in column 1 and key code in column 2.
   */
  public int[][] transitions = new int[84][3];    
 }
