/*
 * Makes the game's data files in src/main/resources (texts.txt, quest.res, dlg.res, snd.res,
 * gfx.res) and src/main/java/ResourceOffsets.java, in the formats the game's loaders read.
 * Run from the project folder: java src/gen/DataGen.java
 */
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.zip.CRC32;
import javax.imageio.ImageIO;

public class DataGen
{
	/**
	 * Relative path, so the files land under whatever folder the generator runs from; write puts
	 * this prefix before every name.
	 */
	static final String RES = "src/main/resources/";
	/**
	 * One seeded generator feeds dialogs, questions and shuffles in the order main calls them, so
	 * the output repeats only while that call order and every draw stay as they are; running
	 * makeQuests before makeDialogs would change both files.
	 */
	static final Random random = new Random(2026);
	/**
	 * Every text by id, both the fixed ids from UI_TEXTS and the ids handed out by text; main
	 * writes texts.txt from this map.
	 */
	static final Map<Integer, String> texts = new HashMap<>();
	/**
	 * Reverse map for pooled texts only; the fixed UI texts are never entered here, so a line
	 * equal to one of them still gets an id of its own.
	 */
	static final Map<String, Integer> textIds = new HashMap<>();
	/**
	 * The next id text hands out; starting above the highest fixed id, 118, keeps pooled ids from
	 * overwriting a fixed one.
	 */
	static int nextText = 120;

	/** The texts the game shows by their fixed ids. */
	static final String[] UI_TEXTS = {
		"0", "More", "1", "Back", "2", "Graph", "4", "Hint", "5", "Menu", "6", "Skip", "7", "No",
		"9", "Yes", "10", "Duel", "11", "About",
		"12", "A quick quiz for the mind: numbers, sequences, words and logic.",
		"13", "Scoring",
		"14", "A game has three rounds of ten questions and starts at 85 points. A right answer adds 1 point in round one, 2 in round two and 4 in round three. A score as good as the fifth best goes into the high-score table.",
		"15", "Easy", "16", "Exit", "17", "Exit the game?", "18", "Quit this game?", "19", "Practice",
		"20", "Scores", "21", "Hard", "22", "Help",
		"23", "Up and down move through a menu and select opens an item. In a question, left and right pick an answer and select confirms it. The soft keys do what the words above them say. To type a name, press a key once or more for its letters; left deletes.",
		"24", "Game", "25", "Medium", "26", "Turn sound on?", "27", "Turn sound off?", "28", "Sound",
		"29", "Sound is off", "30", "Sound is on", "31", "Play", "32", "Run", "33", "High scores reset",
		"34", "Play, practise or duel", "35", "How to play", "36", "About this game",
		"37", "How scores count", "38", "Leave the game", "39", "Sound on or off",
		"40", "Three rounds of ten", "41", "One question at a time",
		"42", "Right answers in a row", "43", "Two players take turns", "44", "The best five scores",
		"45", "Simple questions", "46", "Harder questions", "47", "The hardest questions",
		"48", "Easy, shows right answers", "49", "Medium, with hints", "50", "Hard, no help",
		"51", "Your score", "52", "Start again", "53", "Go on where you left off",
		"54", "Reset", "55", "New game", "56", "Continue", "57", "Ann", "58", "Bob",
		"59", "Reset the high scores?", "60", "Enter your name", "63", "The winner is", "65", "It's a tie!",
		"66", "Players", "67", "Player", "68", "Q|-|for",
		"114", "Ada", "115", "Alan", "116", "Grace", "117", "Kurt", "118", "Emmy",
	};

	/** Dialogs: lines "L:" (the left speaker, left bubble) or "R:" (the right one). */
	static final String[][] DIALOGS = {
		{"L:Hi! Ready for a quiz?", "R:Sure. How does it go?", "L:Three rounds of ten questions.", "R:Left and right pick, select answers."},
		{"R:Round one is done!", "L:Round two counts double."},
		{"L:Two rounds down.", "R:The last round counts four times."},
		{"R:That was the last question.", "L:Let us see your score!"},
		{"L:Here we go again.", "R:Good luck!"},
		{"L:Well done so far.", "R:Now each answer is worth two."},
		{"R:Two down, one to go.", "L:Make the last round count!"},
		{"L:All done!", "R:Time for the score."},
		{"R:Let us begin.", "L:Think before you answer."},
		{"R:Round one is over.", "L:Keep it up!"},
		{"L:Only one round left.", "R:Stay sharp."},
		{"R:The quiz is over.", "L:How did you do?"},
		{"L:Right! Well done."}, {"R:Correct!"}, {"L:Yes, that is it."}, {"R:Spot on!"}, {"L:Great thinking!"},
		{"R:Not quite."}, {"L:Sorry, that is wrong."}, {"R:Close, but no."}, {"L:Try another one."}, {"R:Oops! Wrong answer."},
		{"L:Let us play."},
		{"R:A short run.", "L:Try again!"}, {"L:Only a few in a row.", "R:You can do better."},
		{"R:A good run!", "L:Well played."}, {"L:Nice streak!", "R:Keep practising."},
		{"R:An amazing run!", "L:Brilliant!"}, {"L:What a streak!", "R:Hard to beat."},
		{"R:A master of the hard questions!", "L:Wow!"},
		{"L:A duel! Two players take turns.", "R:Both get the same question.", "L:Ten questions each. Good luck!"},
		{"L:Player one wins!", "R:Well played."}, {"R:Player two wins!", "L:Well played."},
		{"L:A tie!", "R:Well played, both."},
	};

	public static void main(String[] args) throws IOException
	{
		// UI_TEXTS alternates id and text, so the loop steps by two: "13" followed by "Scoring"
		// becomes entry 13.
		for(int i = 0; i < UI_TEXTS.length; i += 2)
		{
			texts.put(Integer.parseInt(UI_TEXTS[i]), UI_TEXTS[i + 1]);
		}
		// These calls must run before texts.txt is built, since text hands out new ids while they
		// run, and before the offsets class is printed, since each one fills its offsets array.
		byte[] dialogs = makeDialogs();
		byte[] quests = makeQuests();
		byte[] sounds = makeSounds();
		byte[] images = makeImages();
		StringBuilder textFile = new StringBuilder();
		// Ids run from 0 to the last one handed out; ids with no text, such as 3 or 8, are
		// skipped, so the file lists id=text lines in ascending id order.
		for(int id = 0; id < nextText; id++)
		{
			if(texts.containsKey(id))
			{
				textFile.append(id).append('=').append(texts.get(id)).append("\r\n");
			}
		}
		// Under US-ASCII any character outside ASCII would be written as '?'.
		write("texts.txt", textFile.toString().getBytes(StandardCharsets.US_ASCII));
		write("dlg.res", dialogs);
		write("quest.res", quests);
		write("snd.res", sounds);
		write("gfx.res", images);
		// Each printed array carries one more entry than it has items: the end of the last item.
		StringBuilder offsets = new StringBuilder();
		offsets.append("/** Where each resource starts in its file; made by src/gen/DataGen.java with the files. */\n");
		offsets.append("public final class ResourceOffsets\n{\n");
		offsets.append("\t/** The ten sounds of /snd.res. */\n").append(array("mapOffsets", soundOffsets));
		offsets.append("\t/** The 34 dialogs of /dlg.res. */\n").append(array("levelOffsets", dialogOffsets));
		offsets.append("\t/** The 165 questions of /quest.res, after its tables. */\n").append(array("animOffsets", questOffsets));
		offsets.append("\t/** The 110 images of /gfx.res. */\n").append(array("imageOffsets", imageOffsets));
		offsets.append("}\n");
		// Also relative, and placed beside the game's sources rather than under RES.
		try(FileOutputStream out = new FileOutputStream("src/main/java/ResourceOffsets.java"))
		{
			out.write(offsets.toString().getBytes(StandardCharsets.US_ASCII));
		}
		System.out.println(texts.size() + " texts, 165 questions, 34 dialogs, 10 sounds, 110 images");
	}

	/**
	 * Entry i is where item i starts and entry i + 1 where it ends, so the extra last slot holds
	 * the file's total length.
	 */
	static int[] soundOffsets = new int[11], dialogOffsets = new int[35], questOffsets = new int[166], imageOffsets = new int[111];

	/**
	 * Prints a Java int array, twelve values to a row with a comma after all but the last; 11
	 * sound offsets fit on one row, while 166 question offsets take 14 rows, the last holding 10.
	 */
	static String array(String name, int[] values)
	{
		StringBuilder s = new StringBuilder("\tpublic static final int[] " + name + " =\n\t{");
		for(int i = 0; i < values.length; i++)
		{
			s.append(i % 12 == 0 ? "\n\t\t" : " ").append(values[i]).append(i + 1 < values.length ? "," : "");
		}
		return s.append("\n\t};\n\n").toString();
	}

	static void write(String name, byte[] data) throws IOException
	{
		// Replaces any existing file of that name.
		try(FileOutputStream out = new FileOutputStream(RES + name))
		{
			out.write(data);
		}
	}

	/** The id of a text, shared by equal texts. */
	static int text(String value)
	{
		Integer id = textIds.get(value);
		// On first sight a text gets the next id, recorded both ways; later equal texts return
		// that id, so a hint shared by many questions is stored once.
		if(null == id)
		{
			id = nextText++;
			textIds.put(value, id);
			texts.put(id, value);
		}
		return id;
	}

	/**
	 * Low byte first; ByteArrayOutputStream.write keeps only the low eight bits of its argument,
	 * so 300 (0x12C) becomes 2C 01 00 00.
	 */
	static void writeInt(ByteArrayOutputStream out, int value)
	{
		for(int i = 0; i < 4; i++)
		{
			out.write(value >> (8 * i));
		}
	}

	/** PNG's byte order, where writeInt writes the game's. */
	static void writeBigEndian(ByteArrayOutputStream out, int value)
	{
		// High byte first: 300 becomes 00 00 01 2C, the order PNG uses for chunk lengths and CRCs.
		for(int i = 3; i >= 0; i--)
		{
			out.write(value >> (8 * i));
		}
	}

	/**
	 * Each dialog is one count byte followed by six bytes per line: speaker, text id as writeInt,
	 * side flag.
	 */
	static byte[] makeDialogs()
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for(int d = 0; d < DIALOGS.length; d++)
		{
			// Taken before the count byte, so dialog d's offset points at its count.
			dialogOffsets[d] = out.size();
			out.write(DIALOGS[d].length);
			for(String line : DIALOGS[d])
			{
				boolean left = line.startsWith("L:");
				// speakers 0 to 3 are the left character's animations, 4 to 7 the right one's
				out.write((left ? 0 : 4) + random.nextInt(4));
				writeInt(out, text(line.substring(2)));
				// 1 marks a left line and 0 a right one, alongside the speaker range chosen above.
				out.write(left ? 1 : 0);
			}
		}
		// The end slot: the total size after all 34 dialogs.
		dialogOffsets[DIALOGS.length] = out.size();
		return out.toByteArray();
	}

	static byte[] makeSounds()
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Sound s takes 3 header bytes and 4 + s note bytes, 7 + s in all, so the ten sounds fill
		// 115 bytes.
		for(int s = 0; s < 10; s++)
		{
			soundOffsets[s] = out.size();
			// a short tone sequence: header, tempo, then note bytes
			out.write(2);
			out.write(0x4a);
			out.write(0x3a);
			for(int n = 0; n < 4 + s; n++)
			{
				// The modulo 48 keeps notes between 0x40 and 0x6f; for sound 2, note 1 the sum is
				// 2 * 7 + 1 * 3 = 17, giving 0x51.
				out.write(0x40 + (s * 7 + n * 3) % 48);
			}
		}
		soundOffsets[10] = out.size();
		return out.toByteArray();
	}

	// ---------------------------------------------------------------- questions

	static final String[][] OPPOSITES = {
		{"hot", "cold"}, {"big", "small"}, {"fast", "slow"}, {"early", "late"}, {"light", "dark"},
		{"full", "empty"}, {"open", "closed"}, {"old", "young"}, {"happy", "sad"}, {"strong", "weak"},
		{"loud", "quiet"}, {"rich", "poor"}, {"wet", "dry"}, {"hard", "soft"}, {"high", "low"},
		{"long", "short"}, {"first", "last"}, {"push", "pull"}, {"win", "lose"}, {"thick", "thin"},
	};

	/**
	 * Eight groups of five words; case 6 takes three words from one group and the odd word from
	 * another.
	 */
	static final String[][] GROUPS = {
		{"apple", "pear", "plum", "grape", "peach"}, {"dog", "cat", "horse", "cow", "goat"},
		{"red", "blue", "green", "yellow", "pink"}, {"Mars", "Venus", "Earth", "Saturn", "Jupiter"},
		{"piano", "violin", "drum", "flute", "harp"}, {"oak", "pine", "birch", "maple", "elm"},
		{"hammer", "saw", "drill", "wrench", "chisel"}, {"Paris", "Rome", "Madrid", "Berlin", "Vienna"},
	};

	static final String[] NAMES = {"Ann", "Bob", "Cy", "Dee", "Eve", "Finn", "Gus", "Hal", "Ida", "Jo"};

	static final String[] DAYS = {"Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday", "Sunday"};

	/**
	 * Question texts used so far across all 165 entries, so no question text appears twice in
	 * quest.res.
	 */
	static final Set<String> usedQuestions = new HashSet<>();

	/** One question: its text, its hint, the right answer and the wrong ones. */
	static String[] makeQuestion(int level)
	{
		// Picks one of nine kinds at random; a question whose text was already used is dropped and
		// drawn again, which uses up more random values.
		while(true)
		{
			String[] q = tryQuestion(level, random.nextInt(9));
			if(usedQuestions.add(q[0]))
			{
				return q;
			}
		}
	}

	/**
	 * Returns question, hint, answer and three wrong values that are distinct, differ from the
	 * answer, are non-negative and lie within spread of it: answer 12 with spread 3 gives three of
	 * 9, 10, 11, 13, 14 and 15, in the HashSet's iteration order.
	 */
	static String[] numbers(String question, String hint, int answer, int spread)
	{
		Set<Integer> wrong = new HashSet<>();
		while(wrong.size() < 3)
		{
			int w = answer + (random.nextInt(2 * spread + 1) - spread);
			if(w != answer && w >= 0)
			{
				wrong.add(w);
			}
		}
		List<String> out = new ArrayList<>(List.of(question, hint, "" + answer));
		for(int w : wrong)
		{
			out.add("" + w);
		}
		return out.toArray(new String[0]);
	}

	static String[] tryQuestion(int level, int kind)
	{
		int a, b;
		switch(kind)
		{
			case 0:
				// Operands grow with level: 2 to 9, 10 to 49, or 50 to 499; the wrong-answer
				// spread is 3, 8 or 13.
				a = level == 0 ? 2 + random.nextInt(8) : level == 1 ? 10 + random.nextInt(40) : 50 + random.nextInt(450);
				b = level == 0 ? 2 + random.nextInt(8) : level == 1 ? 10 + random.nextInt(40) : 50 + random.nextInt(450);
				return numbers("What is " + a + " + " + b + "?", "Add the ones first, then the tens.", a + b, 3 + level * 5);
			case 1:
				a = level == 0 ? 10 + random.nextInt(10) : level == 1 ? 40 + random.nextInt(60) : 200 + random.nextInt(800);
				// b runs from 1 to a - 1, so the difference is at least 1.
				b = 1 + random.nextInt(a - 1);
				return numbers("What is " + a + " - " + b + "?", "Take the smaller number away from the bigger one.", a - b, 3 + level * 5);
			case 2:
				a = level == 0 ? 2 + random.nextInt(4) : level == 1 ? 3 + random.nextInt(7) : 11 + random.nextInt(9);
				// At level two, a runs from 11 to 19 and b from 3 to 9.
				b = level == 0 ? 2 + random.nextInt(4) : 3 + random.nextInt(7);
				return numbers("What is " + a + " x " + b + "?", "Multiply: add " + a + " to itself " + b + " times.", a * b, 2 + level * 4);
			case 3:
			{
				// Start 3 and step 4 show 3, 7, 11, 15 and expect 19.
				int start = random.nextInt(10 + level * 20), step = 2 + random.nextInt(3 + level * 6);
				return numbers("What comes next: " + start + ", " + (start + step) + ", " + (start + 2 * step) + ", " + (start + 3 * step) + ", ?",
						"The same number is added each time.", start + 4 * step, 2 + level * 2);
			}
			case 4:
			{
				// Start 2 and factor 3 show 2, 6, 18, 54 and expect 162; the largest level-two
				// case, start 5 with factor 4, expects 1280.
				int start = 1 + random.nextInt(3 + level), factor = 2 + random.nextInt(level + 1);
				return numbers("What comes next: " + start + ", " + start * factor + ", " + start * factor * factor + ", " + start * factor * factor * factor + ", ?",
						"Each number is the one before times the same factor.", start * factor * factor * factor * factor, 4 + level * 10);
			}
			case 5:
			{
				// Wrong answers can be any word from any pair, except the asked word and repeats;
				// the asked word is shown in capitals.
				int pair = random.nextInt(OPPOSITES.length), side = random.nextInt(2);
				List<String> out = new ArrayList<>(List.of("What is the opposite of " + OPPOSITES[pair][side].toUpperCase() + "?",
						"Find the word that means the reverse.", OPPOSITES[pair][1 - side]));
				while(out.size() < 6)
				{
					String w = OPPOSITES[random.nextInt(OPPOSITES.length)][random.nextInt(2)];
					if(!out.contains(w) && !w.equals(OPPOSITES[pair][side]))
					{
						out.add(w);
					}
				}
				return out.toArray(new String[0]);
			}
			case 6:
			{
				// other is group shifted by 1 to 7 places modulo 8, so it never equals group.
				int group = random.nextInt(GROUPS.length), other = (group + 1 + random.nextInt(GROUPS.length - 1)) % GROUPS.length;
				List<String> out = new ArrayList<>(List.of("Which word is the odd one out?", "Three of the words belong together.",
						GROUPS[other][random.nextInt(5)]));
				while(out.size() < 6)
				{
					String w = GROUPS[group][random.nextInt(5)];
					if(!out.contains(w))
					{
						out.add(w);
					}
				}
				String[] q = out.toArray(new String[0]);
				// The first question text is only a prefix; it is rebuilt here with the four words
				// shuffled, so the odd word is not always listed first.
				q[0] = "Which is the odd one out: " + String.join(", ", shuffled(q[2], q[3], q[4], q[5])) + "?";
				return q;
			}
			case 7:
			{
				List<String> names = new ArrayList<>();
				// Three names at level zero, four above it.
				while(names.size() < 3 + (level > 0 ? 1 : 0))
				{
					String n = NAMES[random.nextInt(NAMES.length)];
					if(!names.contains(n))
					{
						names.add(n);
					}
				}
				StringBuilder q = new StringBuilder();
				// Each name is said to be taller than the next, so the first is the tallest and
				// the last the shortest.
				for(int i = 0; i + 1 < names.size(); i++)
				{
					q.append(names.get(i)).append(" is taller than ").append(names.get(i + 1)).append(". ");
				}
				boolean tallest = random.nextBoolean();
				q.append("Who is the ").append(tallest ? "tallest" : "shortest").append("?");
				List<String> out = new ArrayList<>(List.of(q.toString(), "Put the names in order of height.",
						tallest ? names.get(0) : names.get(names.size() - 1)));
				for(String n : names)
				{
					if(!out.contains(n))
					{
						out.add(n);
					}
				}
				return out.toArray(new String[0]);
			}
			default:
			{
				// ahead is 2 to 5, 2 to 13, or 2 to 61 days; Friday (4) plus 10 gives 14 % 7 = 0,
				// Monday.
				int day = random.nextInt(7), ahead = 2 + random.nextInt(level == 0 ? 4 : level == 1 ? 12 : 60);
				List<String> out = new ArrayList<>(List.of("If today is " + DAYS[day] + ", what day is it in " + ahead + " days?",
						"A week has seven days, so count on from today.", DAYS[(day + ahead) % 7]));
				while(out.size() < 6)
				{
					String w = DAYS[random.nextInt(7)];
					if(!out.contains(w))
					{
						out.add(w);
					}
				}
				return out.toArray(new String[0]);
			}
		}
	}

	/**
	 * Draws from the shared generator, so the shuffle repeats along with everything else.
	 */
	static List<String> shuffled(String... values)
	{
		List<String> list = new ArrayList<>(List.of(values));
		java.util.Collections.shuffle(list, random);
		return list;
	}

	/** Inverse of the shifts QuestLoader.loadNext applies to keyTable. */
	static int keyTableValue(int entry)
	{
		// Tries v upward and returns the first whose shifted value equals entry: 10 gives 10; 30
		// gives 35 (only the last test subtracts 5); 150 gives 165 (all three subtract).
		for(int v = 0; ; v++)
		{
			int s = v;
			if(s >= 103) s -= 5;
			if(s >= 63) s -= 5;
			if(s >= 23) s -= 5;
			if(s == entry) return v;
		}
	}

	static byte[] makeQuests()
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// keyTable: slots 0-89 are the game's three groups of 30 (entries 0-89), 90-104 spare
		// entries 150-164.
		for(int i = 0; i < 105; i++)
		{
			// Slots 0 to 89 store entries 0 to 89, and slots 90 to 104 store entries 150 to 164 (i
			// + 60).
			writeInt(out, keyTableValue(i < 90 ? i : i + 60));
		}
		// sizes: each group of 30 slots in bands of 5, 5, 6, 6 and 8
		int[] bands = {5, 10, 16, 22, 30};
		for(int g = 0; g < 3; g++)
		{
			for(int b : bands)
			{
				writeInt(out, g * 30 + b);
			}
		}
		// lookup: the practice pools, entries 90-149, each 15 above its entry; bounds end each pool
		for(int i = 0; i < 60; i++)
		{
			// Writes the values 105 through 164.
			writeInt(out, 90 + i + 15);
		}
		// Three pools of 20 among the 60 practice entries.
		writeInt(out, 20);
		writeInt(out, 40);
		writeInt(out, 60);
		for(int e = 0; e < 165; e++)
		{
			// Entries 0 to 89 get level e / 30; practice entries get (e - 90) / 20, so 95 is level
			// 0 and 130 level 2; entries 150 to 164 are level 2.
			int level = e < 90 ? e / 30 : e < 150 ? (e - 90) / 20 : 2;
			String[] q = makeQuestion(level);
			// Two to four choices, capped at the answers the question has; a level-zero height
			// question has only three.
			int choices = Math.min(2 + random.nextInt(3), q.length - 2);
			List<String> options = new ArrayList<>();
			// With three choices and right = 1, the options are q[3], q[2], q[4]: wrong answers
			// are taken in order around the right one.
			int right = random.nextInt(choices);
			for(int c = 0, w = 3; c < choices; c++)
			{
				options.add(c == right ? q[2] : q[w++]);
			}
			// Recorded before the level byte, so the offset points at the record's start.
			questOffsets[e] = out.size();
			// Layout: level, zero byte, question id, hint id, right index, choice count, then the
			// option ids, 12 + 4 * choices bytes.
			out.write(level);
			out.write(0);
			writeInt(out, text(q[0]));
			writeInt(out, text(q[1]));
			out.write(right);
			out.write(choices);
			for(String option : options)
			{
				writeInt(out, text(option));
			}
		}
		// The end slot: the total size after all 165 questions.
		questOffsets[165] = out.size();
		return out.toByteArray();
	}

	// ---------------------------------------------------------------- images

	/** Width, height and fill of each placeholder image 3-109; 0-2 are the fonts. */
	static int[] size(int id)
	{
		// Returns width, height and RGB fill; ids not listed get 8 by 8.
		switch(id)
		{
			case 3: return new int[] {128, 151, 0x6eb2e3};
			case 4: return new int[] {30, 5, 0x808080};
			case 5: case 6: return new int[] {120, 30, 0x6eb2e3};
			case 7: return new int[] {36, 30, 0xf0c040};
			case 14: return new int[] {70, 14, 0xc8dcf0};
			case 15: return new int[] {90, 2, 0x404040};
			case 16: case 17: return new int[] {4, 14, 0x404040};
			case 18: case 19: return new int[] {7, 4, 0x404040};
			case 20: return new int[] {128, 50, 0xe8f0f8};
			case 21: return new int[] {128, 100, 0xe8f0f8};
			case 32: case 33: return new int[] {15, 10, 0xffffff};
			case 34: return new int[] {128, 70, 0xffffff};
			case 35: case 36: return new int[] {50, 72, 0xd0d8e0};
			case 37: case 38: return new int[] {36, 8, 0xc8dcf0};
			case 39: return new int[] {20, 8, 0xc8dcf0};
			case 46: return new int[] {60, 24, 0xf0c040};
			case 47: return new int[] {100, 40, 0xe04040};
			case 48: return new int[] {100, 40, 0x40c040};
			case 49: return new int[] {10, 64, 0xf0c040};
			case 50: return new int[] {5, 5, 0xe04040};
			case 51: return new int[] {70, 14, 0xf0c040};
			case 52: return new int[] {20, 24, 0xf0c040};
			case 53: return new int[] {100, 6, 0x808080};
			case 54: return new int[] {40, 10, 0x808080};
			case 55: return new int[] {30, 6, 0x808080};
			case 56: return new int[] {6, 30, 0x808080};
			case 57: case 58: case 59: case 60: case 64: case 65: case 66: case 68: case 69: case 77: case 78:
			case 79: case 80: case 81: case 87: case 88: case 89: case 93: case 94: case 95: case 96: case 97:
			case 102: case 103:
				return new int[] {30, 36, 0xa0b0c0};
			default:
				// box corners, splash parts and animation parts
				return new int[] {8, 8, 0x808080};
		}
	}

	static byte[] makeImages() throws IOException
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Images 0 to 2 are atlases of these three fonts.
		Font[] fonts = {new Font("DejaVu Sans", Font.PLAIN, 9), new Font("DejaVu Sans", Font.BOLD, 9), new Font("DejaVu Sans", Font.BOLD, 12)};
		for(int id = 0; id < 110; id++)
		{
			// Recorded before the bytes are written, so image id starts here.
			imageOffsets[id] = out.size();
			out.write(id < 3 ? fontImage(fonts[id]) : placeholder(size(id)));
		}
		imageOffsets[110] = out.size();
		return out.toByteArray();
	}

	static byte[] placeholder(int[] size) throws IOException
	{
		// An RGB image without alpha, filled entirely with the one colour.
		BufferedImage image = new BufferedImage(size[0], size[1], BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(new Color(size[2]));
		g.fillRect(0, 0, size[0], size[1]);
		return png(image);
	}

	static byte[] png(BufferedImage image) throws IOException
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	/**
	 * A glyph atlas of the printable ASCII characters (as many to a row as fit in 256 px, so atlas
	 * positions fit the table's bytes), with the fONT chunk that
	 * ImageHeaders.loadFont reads placed right after IHDR: the glyph count and line height, then
	 * per glyph its code, one part, no x offset, its advance, and the part's atlas x and y, width,
	 * height, x offset and the offset of its bottom edge below the baseline.
	 */
	static byte[] fontImage(Font font) throws IOException
	{
		BufferedImage probe = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB);
		FontMetrics metrics = probe.createGraphics().getFontMetrics(font);
		// A cell is ascent plus descent high, with the baseline ascent pixels below its top.
		int cell = metrics.getAscent() + metrics.getDescent(), baseline = metrics.getAscent();
		// The two extra pixels pad each glyph, which is drawn 1 px in; 256 / cellWidth keeps the
		// atlas at most 256 wide, so a cellWidth of 14 gives 18 per row and 252 px.
		int cellWidth = metrics.getMaxAdvance() + 2, perRow = 256 / cellWidth;
		// 93 / perRow + 1 rows reach slot 93, the last printable code; with 18 per row that is 6
		// rows.
		BufferedImage atlas = new BufferedImage(perRow * cellWidth, (93 + perRow) / perRow * cell, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = atlas.createGraphics();
		// Without antialiasing every pixel is either inked or transparent, which the alpha test
		// below relies on.
		g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
		g.setFont(font);
		g.setColor(Color.BLACK);
		ByteArrayOutputStream table = new ByteArrayOutputStream();
		// '|' breaks lines and has no glyph
		table.write(93);
		table.write(0);
		table.write(cell);
		table.write(0);
		for(char c = 33; c < 127; c++)
		{
			if('|' == c)
			{
				continue;
			}
			// Slots are laid out row by row by c - 33, so the slot for '|' stays empty.
			int x0 = ((c - 33) % perRow) * cellWidth, y0 = ((c - 33) / perRow) * cell;
			g.drawString("" + c, x0 + 1, y0 + baseline);
			// The box starts inverted so that the first inked pixel sets all four sides.
			int left = cellWidth, right = -1, top = cell, bottom = -1;
			for(int y = 0; y < cell; y++)
			{
				for(int x = 0; x < cellWidth; x++)
				{
					// A pixel counts as ink when its alpha byte is non-zero.
					if(0 != (atlas.getRGB(x0 + x, y0 + y) >>> 24))
					{
						left = Math.min(left, x);
						right = Math.max(right, x);
						top = Math.min(top, y);
						bottom = Math.max(bottom, y);
					}
				}
			}
			// Eleven bytes per glyph; the advance written is the ink width.
			table.write(c);
			table.write(0);
			table.write(1);
			table.write(0);
			table.write(right - left + 1);
			table.write(x0 + left);
			table.write(y0 + top);
			table.write(right - left + 1);
			table.write(bottom - top + 1);
			table.write(0);
			// With baseline 9, ink whose lowest row is 11 gives 3, and ink ending on row 8 gives
			// 0.
			table.write(bottom + 1 - baseline);
		}
		byte[] plain = png(atlas);
		byte[] chunk = table.toByteArray();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// signature and IHDR take the first 33 bytes
		out.write(plain, 0, 33);
		byte[] type = "fONT".getBytes(StandardCharsets.US_ASCII);
		// The chunk data is 4 + 93 * 11 = 1027 bytes.
		writeBigEndian(out, chunk.length);
		out.write(type);
		out.write(chunk);
		// Under PNG rules the CRC covers the type and the data but not the length.
		CRC32 crc = new CRC32();
		crc.update(type);
		crc.update(chunk);
		writeBigEndian(out, (int) crc.getValue());
		// The rest of the PNG follows unchanged; the lowercase first letter of fONT marks it
		// ancillary, so PNG decoders that do not know the chunk skip it.
		out.write(plain, 33, plain.length - 33);
		return out.toByteArray();
	}
}
