/*
 * Holds a fixed table of numbers for the rest of the program: 296 int fields with values from 0 to
 * 71, and 142 int arrays whose entries fall in two bands, one near 16.8 million and one near 2.13
 * billion. Nothing here reads or changes the table; the class only declares static fields with
 * initializers, so all values are set together when the class is first initialized. Every field is
 * public, static and non-final, so any code can reassign a field or overwrite an array element,
 * and all readers then see that change.
 */
package app.resources2;

/**
 * Declared abstract with no abstract methods, so it cannot be created with new and is used only
 * through its static members, as in ResourceIds.constant001.
 */
public abstract class ResourceIds {

  /**
   * These int fields are not final, so they are not compile-time constants: code in another class
   * reads the current value at run time instead of a copy fixed when it was built, and none of
   * them can be used as a case label in a switch.
   */
  public static int constant001 = 7;
  public static int constant002 = 2;
  public static int constant003 = 1;
  /**
   * The values do not follow field order. Two rising runs are interleaved here: constant001,
   * constant005, constant010 and constant016 hold 7, 8, 9 and 10, while constant004, constant009,
   * constant015 and constant020 hold 35, 36, 37 and 38. Each value is written literally, so adding
   * or removing a field never renumbers the others.
   */
  public static int constant004 = 35;
  public static int constant005 = 8;
  public static int constant006 = 2;
  /**
   * constant007 and constant008 both hold 0, and many later fields repeat small values too. A
   * plain number therefore cannot show which field it came from, and reassigning one field leaves
   * the others with an equal value unchanged.
   */
  public static int constant007 = 0;
  public static int constant008 = 0;
  public static int constant009 = 36;
  public static int constant010 = 9;
  public static int constant011 = 3;
  public static int constant012 = 1;
  public static int constant013 = 0;
  public static int constant014 = 1;
  public static int constant015 = 37;
  public static int constant016 = 10;
  public static int constant017 = 4;
  public static int constant018 = 2;
  public static int constant019 = 2;
  public static int constant020 = 38;
  public static int constant021 = 11;
  public static int constant022 = 5;
  public static int constant023 = 3;
  public static int constant024 = 3;
  public static int constant025 = 39;
  public static int constant026 = 12;
  public static int constant027 = 4;
  public static int constant028 = 4;
  public static int constant029 = 40;
  public static int constant030 = 13;
  public static int constant031 = 0;
  public static int constant032 = 6;
  public static int constant033 = 5;
  public static int constant034 = 41;
  public static int constant035 = 1;
  public static int constant036 = 14;
  public static int constant037 = 1;
  public static int constant038 = 7;
  public static int constant039 = 6;
  /**
   * constant040 continues the upper run at 42, one past constant034's 41, while its neighbours
   * stay in single digits.
   */
  public static int constant040 = 42;
  public static int constant041 = 2;
  public static int constant042 = 15;
  public static int constant043 = 2;
  public static int constant044 = 8;
  public static int constant045 = 0;
  public static int constant046 = 7;
  public static int constant047 = 43;
  public static int constant048 = 3;
  public static int constant049 = 16;
  public static int constant050 = 3;
  public static int constant051 = 9;
  public static int constant052 = 8;
  public static int constant053 = 44;
  public static int constant054 = 4;
  public static int constant055 = 17;
  public static int constant056 = 4;
  public static int constant057 = 10;
  public static int constant058 = 9;
  public static int constant059 = 45;
  public static int constant060 = 5;
  public static int constant061 = 18;
  public static int constant062 = 5;
  public static int constant063 = 10;
  public static int constant064 = 46;
  public static int constant065 = 6;
  public static int constant066 = 19;
  public static int constant067 = 6;
  /**
   * Zero recurs throughout the table, here in constant068. Code that treats 0 as "unset" cannot
   * tell these fields from an unset one.
   */
  public static int constant068 = 0;
  public static int constant069 = 12;
  public static int constant070 = 47;
  public static int constant071 = 7;
  public static int constant072 = 20;
  public static int constant073 = 7;
  public static int constant074 = 1;
  public static int constant075 = 14;
  public static int constant076 = 48;
  public static int constant077 = 8;
  public static int constant078 = 21;
  public static int constant079 = 8;
  public static int constant080 = 0;
  public static int constant081 = 2;
  public static int constant082 = 49;
  public static int constant083 = 22;
  public static int constant084 = 9;
  public static int constant085 = 1;
  public static int constant086 = 3;
  public static int constant087 = 0;
  public static int constant088 = 50;
  public static int constant089 = 23;
  public static int constant090 = 0;
  public static int constant091 = 10;
  public static int constant092 = 4;
  public static int constant093 = 51;
  public static int constant094 = 24;
  public static int constant095 = 1;
  public static int constant096 = 11;
  public static int constant097 = 0;
  public static int constant098 = 5;
  public static int constant099 = 0;
  /**
   * constant100 holds 52 and continues the upper run. Its neighbours constant099 and constant101
   * both hold 0.
   */
  public static int constant100 = 52;
  public static int constant101 = 0;
  public static int constant102 = 25;
  public static int constant103 = 12;
  public static int constant104 = 1;
  public static int constant105 = 6;
  public static int constant106 = 1;
  public static int constant107 = 53;
  public static int constant108 = 1;
  public static int constant109 = 26;
  public static int constant110 = 13;
  public static int constant111 = 7;
  public static int constant112 = 2;
  public static int constant113 = 54;
  public static int constant114 = 2;
  public static int constant115 = 27;
  public static int constant116 = 0;
  public static int constant117 = 14;
  public static int constant118 = 8;
  public static int constant119 = 3;
  public static int constant120 = 55;
  public static int constant121 = 3;
  public static int constant122 = 28;
  public static int constant123 = 15;
  public static int constant124 = 0;
  public static int constant125 = 9;
  public static int constant126 = 4;
  public static int constant127 = 56;
  public static int constant128 = 4;
  public static int constant129 = 29;
  public static int constant130 = 0;
  public static int constant131 = 16;
  public static int constant132 = 1;
  public static int constant133 = 5;
  public static int constant134 = 57;
  public static int constant135 = 5;
  public static int constant136 = 30;
  public static int constant137 = 1;
  public static int constant138 = 19;
  public static int constant139 = 2;
  public static int constant140 = 6;
  public static int constant141 = 58;
  public static int constant142 = 6;
  public static int constant143 = 31;
  public static int constant144 = 20;
  public static int constant145 = 2;
  public static int constant146 = 7;
  public static int constant147 = 59;
  public static int constant148 = 7;
  public static int constant149 = 32;
  public static int constant150 = 21;
  public static int constant151 = 0;
  public static int constant152 = 3;
  public static int constant153 = 8;
  /**
   * constant154 holds 62 and sits in the same upper run as constant147's 59.
   */
  public static int constant154 = 62;
  public static int constant155 = 8;
  public static int constant156 = 33;
  public static int constant157 = 1;
  public static int constant158 = 4;
  public static int constant159 = 9;
  public static int constant160 = 63;
  public static int constant161 = 9;
  public static int constant162 = 34;
  public static int constant163 = 0;
  public static int constant164 = 0;
  public static int constant165 = 2;
  public static int constant166 = 5;
  public static int constant167 = 10;
  public static int constant168 = 64;
  public static int constant169 = 10;
  public static int constant170 = 35;
  public static int constant171 = 1;
  public static int constant172 = 1;
  public static int constant173 = 6;
  public static int constant174 = 11;
  public static int constant175 = 65;
  public static int constant176 = 11;
  public static int constant177 = 36;
  public static int constant178 = 2;
  public static int constant179 = 2;
  public static int constant180 = 12;
  public static int constant181 = 66;
  public static int constant182 = 12;
  public static int constant183 = 37;
  public static int constant184 = 3;
  public static int constant185 = 0;
  public static int constant186 = 13;
  public static int constant187 = 67;
  public static int constant188 = 13;
  public static int constant189 = 39;
  public static int constant190 = 1;
  public static int constant191 = 14;
  public static int constant192 = 68;
  public static int constant193 = 14;
  public static int constant194 = 40;
  public static int constant195 = 1;
  public static int constant196 = 2;
  public static int constant197 = 0;
  public static int constant198 = 15;
  public static int constant199 = 69;
  public static int constant200 = 15;
  public static int constant201 = 41;
  public static int constant202 = 2;
  public static int constant203 = 3;
  public static int constant204 = 1;
  public static int constant205 = 16;
  public static int constant206 = 70;
  public static int constant207 = 16;
  public static int constant208 = 3;
  public static int constant209 = 4;
  public static int constant210 = 2;
  public static int constant211 = 17;
  /**
   * constant212 holds 71, the largest value any int field in this class holds. The smallest is 0.
   */
  public static int constant212 = 71;
  public static int constant213 = 17;
  public static int constant214 = 0;
  public static int constant215 = 4;
  public static int constant216 = 3;
  /**
   * constant217 and constant218 are adjacent fields with the same value, 18.
   */
  public static int constant217 = 18;
  public static int constant218 = 18;
  public static int constant219 = 1;
  public static int constant220 = 6;
  public static int constant221 = 4;
  public static int constant222 = 19;
  public static int constant223 = 0;
  public static int constant224 = 0;
  public static int constant225 = 19;
  public static int constant226 = 2;
  public static int constant227 = 7;
  public static int constant228 = 5;
  public static int constant229 = 20;
  public static int constant230 = 1;
  public static int constant231 = 1;
  public static int constant232 = 20;
  public static int constant233 = 3;
  public static int constant234 = 8;
  public static int constant235 = 6;
  public static int constant236 = 21;
  public static int constant237 = 2;
  public static int constant238 = 2;
  public static int constant239 = 21;
  public static int constant240 = 4;
  public static int constant241 = 9;
  public static int constant242 = 7;
  public static int constant243 = 22;
  public static int constant244 = 3;
  public static int constant245 = 23;
  public static int constant246 = 5;
  public static int constant247 = 8;
  public static int constant248 = 23;
  public static int constant249 = 4;
  public static int constant250 = 6;
  public static int constant251 = 0;
  public static int constant252 = 9;
  public static int constant253 = 24;
  public static int constant254 = 5;
  public static int constant255 = 1;
  public static int constant256 = 25;
  public static int constant257 = 6;
  public static int constant258 = 0;
  public static int constant259 = 2;
  public static int constant260 = 26;
  public static int constant261 = 7;
  public static int constant262 = 1;
  public static int constant263 = 3;
  public static int constant264 = 27;
  public static int constant265 = 8;
  public static int constant266 = 2;
  public static int constant267 = 0;
  public static int constant268 = 4;
  public static int constant269 = 28;
  public static int constant270 = 0;
  public static int constant271 = 1;
  public static int constant272 = 5;
  public static int constant273 = 29;
  public static int constant274 = 1;
  public static int constant275 = 0;
  public static int constant276 = 6;
  public static int constant277 = 30;
  public static int constant278 = 0;
  public static int constant279 = 3;
  public static int constant280 = 1;
  public static int constant281 = 7;
  public static int constant282 = 31;
  public static int constant283 = 1;
  public static int constant284 = 4;
  public static int constant285 = 8;
  public static int constant286 = 0;
  public static int constant287 = 32;
  public static int constant288 = 2;
  public static int constant289 = 5;
  public static int constant290 = 0;
  public static int constant291 = 9;
  public static int constant292 = 33;
  public static int constant293 = 6;
  public static int constant294 = 1;
  public static int constant295 = 0;
  /**
   * The last int field. The array fields follow.
   */
  public static int constant296 = 34;

  /**
   * Each array initializer builds a new array object when the class is initialized; its length is
   * then fixed. This one has 29 entries in ascending order, so valid indexes run from 0 to 28.
   * Writing an element changes the one shared array that every reader of idArray001 holds.
   */
  public static int[] idArray001 = {
    2130903124, 2130903132, 2130903133, 2130903380, 2130903381, 2130903382, 2130903383, 2130903384,
    2130903385, 2130903424, 2130903452, 2130903453, 2130903486, 2130903614, 2130903622, 2130903628,
    2130903629, 2130903633, 2130903653, 2130903678, 2130903807, 2130903973, 2130904058, 2130904082,
    2130904083, 2130904234, 2130904238, 2130904378, 2130904392
  };
  /**
   * Single-entry array, so the only valid index is 0.
   */
  public static int[] idArray002 = {16842931};
  /**
   * 16843071 also appears in idArray027, idArray038, idArray039, idArray041, idArray132 and
   * idArray135. Each of those arrays stores its own copy, so a changed value has to be edited in
   * each array that lists it.
   */
  public static int[] idArray003 = {16843071};
  /**
   * Empty array of length 0: a loop over it runs zero times, and reading index 0 throws
   * ArrayIndexOutOfBoundsException. idArray014 is also empty but is a separate object, so ==
   * between the two is false while Arrays.equals is true.
   */
  public static int[] idArray004 = {};
  /**
   * Five of these six values also appear in idArray001. 2130903295 is the one that is not in
   * idArray001.
   */
  public static int[] idArray005 = {
    2130903124, 2130903132, 2130903295, 2130903614, 2130904238, 2130904392
  };
  public static int[] idArray006 = {2130903517, 2130903659};
  /**
   * Mixes both bands. As in the other mixed arrays, the smaller value, 16842994, comes before the
   * larger ones because the entries ascend.
   */
  public static int[] idArray007 = {
    16842994, 2130903201, 2130903204, 2130903795, 2130903796, 2130903969, 2130904173, 2130904181
  };
  /**
   * Has the same six values, in the same order, as idArray123. The two are distinct objects, so
   * writing an element of one leaves the other unchanged.
   */
  public static int[] idArray008 = {16843036, 16843156, 16843157, 16843158, 16843532, 16843533};
  /**
   * 16843161 is shared with idArray010 and is the only entry of idArray124.
   */
  public static int[] idArray009 = {16842960, 16843161};
  public static int[] idArray010 = {16843161, 16843849, 16843850, 16843851};
  /**
   * Three values from the lower band come first, then six from the upper band, following the
   * ascending order.
   */
  public static int[] idArray011 = {
    16842964,
    16843919,
    16844096,
    2130903486,
    2130903518,
    2130903784,
    2130903785,
    2130903786,
    2130904224
  };
  /**
   * Four upper-band values in ascending order, in two adjacent pairs: 2130904215 and 2130904216,
   * then 2130904220 and 2130904221.
   */
  public static int[] idArray012 = {2130904215, 2130904216, 2130904220, 2130904221};
  public static int[] idArray013 = {2130903780, 2130903781, 2130903782};
  /**
   * Second empty array; the length-0 rules given for idArray004 apply here as well.
   */
  public static int[] idArray014 = {};
  public static int[] idArray015 = {16843033, 2130904204, 2130904375, 2130904376};
  public static int[] idArray016 = {16843074, 2130904369, 2130904370, 2130904371};
  public static int[] idArray017 = {
    16842804, 16843117, 16843118, 16843119, 16843120, 16843666, 16843667
  };
  /**
   * 22 entries. The last four, 2130903591, 2130903600, 2130904288 and 2130904343, also end
   * idArray130.
   */
  public static int[] idArray018 = {
    16842804, 2130903113, 2130903114, 2130903115, 2130903116, 2130903117, 2130903465, 2130903466,
    2130903467, 2130903468, 2130903470, 2130903471, 2130903472, 2130903473, 2130903490, 2130903555,
    2130903591, 2130903600, 2130903705, 2130903788, 2130904288, 2130904343
  };
  /**
   * 127 entries, so valid indexes are 0 to 126. The two lower-band values come first and the rest
   * ascend through the upper band.
   */
  public static int[] idArray019 = {
    16842839,
    16842926,
    2130903042,
    2130903043,
    2130903044,
    2130903045,
    2130903046,
    2130903047,
    2130903048,
    2130903049,
    2130903050,
    2130903051,
    2130903052,
    2130903053,
    2130903054,
    2130903056,
    2130903057,
    2130903058,
    2130903059,
    2130903060,
    2130903061,
    2130903062,
    2130903063,
    2130903064,
    2130903065,
    2130903066,
    2130903067,
    2130903068,
    2130903069,
    2130903070,
    2130903071,
    2130903072,
    2130903073,
    2130903074,
    2130903079,
    2130903086,
    2130903087,
    2130903088,
    2130903089,
    2130903111,
    2130903174,
    2130903193,
    2130903194,
    2130903195,
    2130903196,
    2130903197,
    2130903206,
    2130903207,
    2130903241,
    2130903252,
    2130903308,
    2130903309,
    2130903310,
    2130903312,
    2130903313,
    2130903314,
    2130903315,
    2130903340,
    2130903342,
    2130903364,
    2130903395,
    2130903443,
    2130903448,
    2130903449,
    2130903455,
    2130903460,
    2130903477,
    2130903478,
    2130903482,
    2130903483,
    2130903485,
    2130903628,
    2130903647,
    2130903791,
    2130903792,
    2130903793,
    2130903794,
    2130903797,
    2130903798,
    2130903799,
    2130903800,
    2130903801,
    2130903802,
    2130903803,
    2130903804,
    2130903805,
    2130904031,
    2130904032,
    2130904033,
    2130904057,
    2130904059,
    2130904090,
    2130904092,
    2130904093,
    2130904094,
    2130904139,
    2130904144,
    2130904146,
    2130904147,
    2130904192,
    2130904193,
    2130904251,
    2130904311,
    2130904313,
    2130904314,
    2130904315,
    2130904317,
    2130904318,
    2130904319,
    2130904320,
    2130904331,
    2130904332,
    2130904395,
    2130904396,
    2130904398,
    2130904399,
    2130904454,
    2130904469,
    2130904470,
    2130904471,
    2130904472,
    2130904473,
    2130904474,
    2130904475,
    2130904476,
    2130904477,
    2130904478
  };
  /**
   * 22 upper-band entries, with a near-consecutive run from 2130903136 to 2130903150 that does not
   * include 2130903141.
   */
  public static int[] idArray020 = {
    2130903125, 2130903136, 2130903137, 2130903138, 2130903139, 2130903140, 2130903142, 2130903143,
    2130903144, 2130903145, 2130903146, 2130903147, 2130903148, 2130903149, 2130903150, 2130903630,
    2130903631, 2130903886, 2130904008, 2130904010, 2130904451, 2130904452
  };
  public static int[] idArray021 = {
    16843065,
    2130903619,
    2130903654,
    2130903912,
    2130904165,
    2130904167,
    2130904407,
    2130904410,
    2130904415
  };
  /**
   * 17 entries. 2130903486 here is one of the values repeated across many arrays; see idArray046.
   */
  public static int[] idArray022 = {
    2130903084,
    2130903134,
    2130903486,
    2130903536,
    2130903537,
    2130903538,
    2130903539,
    2130903540,
    2130903541,
    2130903542,
    2130903623,
    2130903896,
    2130903972,
    2130904024,
    2130904026,
    2130904027,
    2130904104
  };
  public static int[] idArray023 = {16843072, 2130903370, 2130903672};
  /**
   * idArray143 is declared between idArray023 and idArray025. The arrays are separate fields, so
   * declaration order has no effect on how any of them is looked up. Its first five values match
   * the first five of idArray117, and every value of idArray060 also appears here.
   */
  public static int[] idArray143 = {
    16843039,
    16843040,
    16843840,
    2130903134,
    2130903157,
    2130903158,
    2130903159,
    2130903160,
    2130903161,
    2130903163,
    2130903164,
    2130903165,
    2130903166,
    2130903608,
    2130903835,
    2130903836,
    2130903837,
    2130904024,
    2130904026,
    2130904027,
    2130904030,
    2130904151,
    2130904159,
    2130904164
  };
  /**
   * Single entry; 2130903093 does not appear in any other array in this class.
   */
  public static int[] idArray025 = {2130903093};
  public static int[] idArray026 = {2130904089, 2130904162};
  /**
   * Shares 2130903386, 2130903387, 2130903389, 2130903390 and 2130903392 with idArray116.
   * idArray116 also has 2130903388 and 2130903391, which are not here.
   */
  public static int[] idArray027 = {
    16843071,
    16843072,
    2130903217,
    2130903218,
    2130903219,
    2130903221,
    2130903222,
    2130903223,
    2130903386,
    2130903387,
    2130903389,
    2130903390,
    2130903392
  };
  /**
   * Four entries: one lower-band value followed by three consecutive upper-band values.
   */
  public static int[] idArray028 = {16843016, 2130903238, 2130903239, 2130903240};
  /**
   * 42 entries, with seven lower-band values before the upper-band run.
   */
  public static int[] idArray029 = {
    16842804,
    16842901,
    16842904,
    16842923,
    16843039,
    16843087,
    16843237,
    2130903244,
    2130903245,
    2130903249,
    2130903250,
    2130903253,
    2130903254,
    2130903255,
    2130903257,
    2130903258,
    2130903259,
    2130903260,
    2130903261,
    2130903262,
    2130903263,
    2130903268,
    2130903269,
    2130903270,
    2130903272,
    2130903288,
    2130903289,
    2130903290,
    2130903291,
    2130903292,
    2130903293,
    2130903294,
    2130903504,
    2130903620,
    2130903634,
    2130903639,
    2130904108,
    2130904151,
    2130904159,
    2130904169,
    2130904333,
    2130904348
  };
  /**
   * 2130904148 and 2130904184 here also appear in idArray075.
   */
  public static int[] idArray030 = {
    2130903243, 2130903264, 2130903265, 2130903266, 2130904148, 2130904182, 2130904184
  };
  public static int[] idArray031 = {2130903655, 2130903657, 2130903658};
  public static int[] idArray032 = {2130903284, 2130903287};
  public static int[] idArray033 = {2130903285, 2130903866, 2130904149};
  /**
   * 24 upper-band entries in ascending order, so valid indexes are 0 to 23.
   */
  public static int[] idArray034 = {
    2130903299,
    2130903300,
    2130903301,
    2130903393,
    2130903520,
    2130903521,
    2130903522,
    2130903523,
    2130903524,
    2130903525,
    2130903526,
    2130903527,
    2130903535,
    2130903602,
    2130903889,
    2130904133,
    2130904135,
    2130904225,
    2130904378,
    2130904380,
    2130904381,
    2130904388,
    2130904391,
    2130904394
  };
  public static int[] idArray035 = {2130903718, 2130903719};
  /**
   * 16843173 here also opens idArray058 and appears in idArray098.
   */
  public static int[] idArray036 = {16843173, 16843551, 16844359, 2130903094, 2130903701};
  public static int[] idArray037 = {16843015, 2130903198, 2130903208, 2130903209};
  /**
   * 124 entries, so valid indexes are 0 to 123. idArray039, idArray041 and idArray066 share much
   * of the long run from 2130903720 to 2130903783, but they do not match exactly. For example,
   * idArray041 lacks 2130903738 and 2130903761, and idArray066 lacks 2130903754. Editing the run
   * in one array does not change the others.
   */
  public static int[] idArray038 = {
    16842948,
    16842960,
    16842972,
    16842996,
    16842997,
    16842999,
    16843000,
    16843001,
    16843002,
    16843039,
    16843040,
    16843071,
    16843072,
    16843551,
    16843552,
    16843553,
    16843554,
    16843555,
    16843556,
    16843557,
    16843558,
    16843559,
    16843560,
    16843701,
    16843702,
    16843770,
    16843840,
    2130903099,
    2130903102,
    2130903152,
    2130903153,
    2130903154,
    2130903236,
    2130903375,
    2130903376,
    2130903464,
    2130903571,
    2130903572,
    2130903573,
    2130903574,
    2130903575,
    2130903576,
    2130903577,
    2130903578,
    2130903579,
    2130903580,
    2130903581,
    2130903582,
    2130903583,
    2130903585,
    2130903586,
    2130903587,
    2130903588,
    2130903589,
    2130903610,
    2130903720,
    2130903721,
    2130903722,
    2130903723,
    2130903724,
    2130903725,
    2130903726,
    2130903727,
    2130903728,
    2130903729,
    2130903730,
    2130903731,
    2130903732,
    2130903733,
    2130903734,
    2130903735,
    2130903736,
    2130903737,
    2130903738,
    2130903739,
    2130903740,
    2130903741,
    2130903742,
    2130903743,
    2130903744,
    2130903745,
    2130903746,
    2130903747,
    2130903748,
    2130903749,
    2130903750,
    2130903751,
    2130903752,
    2130903753,
    2130903754,
    2130903755,
    2130903756,
    2130903757,
    2130903758,
    2130903759,
    2130903760,
    2130903761,
    2130903762,
    2130903763,
    2130903764,
    2130903765,
    2130903767,
    2130903768,
    2130903769,
    2130903770,
    2130903771,
    2130903772,
    2130903773,
    2130903774,
    2130903775,
    2130903778,
    2130903783,
    2130903963,
    2130903964,
    2130904039,
    2130904047,
    2130904055,
    2130904084,
    2130904085,
    2130904086,
    2130904418,
    2130904420,
    2130904422,
    2130904459
  };
  /**
   * 115 entries. Compared with idArray038 it adds values such as 16842965 to 16842969 and
   * 2130903276 to 2130903280, and it ends at 2130903783 without the later values idArray038
   * carries.
   */
  public static int[] idArray039 = {
    16842948,
    16842965,
    16842966,
    16842967,
    16842968,
    16842969,
    16842972,
    16842996,
    16842997,
    16842998,
    16842999,
    16843000,
    16843001,
    16843002,
    16843039,
    16843040,
    16843071,
    16843072,
    16843699,
    16843700,
    16843701,
    16843702,
    16843840,
    16844091,
    16844092,
    2130903152,
    2130903153,
    2130903154,
    2130903236,
    2130903276,
    2130903277,
    2130903278,
    2130903279,
    2130903280,
    2130903372,
    2130903375,
    2130903376,
    2130903571,
    2130903572,
    2130903573,
    2130903574,
    2130903575,
    2130903576,
    2130903577,
    2130903578,
    2130903579,
    2130903580,
    2130903581,
    2130903582,
    2130903583,
    2130903585,
    2130903586,
    2130903587,
    2130903588,
    2130903589,
    2130903610,
    2130903712,
    2130903720,
    2130903721,
    2130903722,
    2130903723,
    2130903724,
    2130903725,
    2130903726,
    2130903727,
    2130903728,
    2130903729,
    2130903730,
    2130903731,
    2130903732,
    2130903733,
    2130903734,
    2130903735,
    2130903736,
    2130903737,
    2130903738,
    2130903739,
    2130903740,
    2130903741,
    2130903742,
    2130903743,
    2130903744,
    2130903745,
    2130903746,
    2130903747,
    2130903748,
    2130903749,
    2130903750,
    2130903751,
    2130903752,
    2130903753,
    2130903754,
    2130903755,
    2130903756,
    2130903757,
    2130903758,
    2130903759,
    2130903760,
    2130903761,
    2130903762,
    2130903763,
    2130903764,
    2130903765,
    2130903767,
    2130903768,
    2130903769,
    2130903770,
    2130903771,
    2130903772,
    2130903773,
    2130903774,
    2130903775,
    2130903778,
    2130903779,
    2130903783
  };
  public static int[] idArray040 = {2130903378, 2130904054};
  /**
   * 122 entries. Compared with idArray038 it adds 16843189, 16843190, 2130903371 and 2130903442,
   * and it lacks 2130904084, 2130904085, 2130904418 and 2130904459.
   */
  public static int[] idArray041 = {
    16842948,
    16842960,
    16842972,
    16842996,
    16842997,
    16842999,
    16843000,
    16843001,
    16843002,
    16843039,
    16843040,
    16843071,
    16843072,
    16843189,
    16843190,
    16843551,
    16843552,
    16843553,
    16843554,
    16843555,
    16843556,
    16843557,
    16843558,
    16843559,
    16843560,
    16843701,
    16843702,
    16843770,
    16843840,
    2130903099,
    2130903102,
    2130903152,
    2130903153,
    2130903154,
    2130903236,
    2130903371,
    2130903375,
    2130903376,
    2130903442,
    2130903464,
    2130903571,
    2130903572,
    2130903573,
    2130903574,
    2130903575,
    2130903576,
    2130903577,
    2130903578,
    2130903579,
    2130903580,
    2130903581,
    2130903582,
    2130903583,
    2130903585,
    2130903586,
    2130903587,
    2130903588,
    2130903589,
    2130903610,
    2130903720,
    2130903721,
    2130903722,
    2130903723,
    2130903724,
    2130903725,
    2130903726,
    2130903727,
    2130903728,
    2130903729,
    2130903730,
    2130903731,
    2130903732,
    2130903733,
    2130903734,
    2130903735,
    2130903736,
    2130903737,
    2130903739,
    2130903740,
    2130903741,
    2130903742,
    2130903743,
    2130903744,
    2130903745,
    2130903746,
    2130903747,
    2130903748,
    2130903749,
    2130903750,
    2130903751,
    2130903752,
    2130903753,
    2130903754,
    2130903755,
    2130903756,
    2130903757,
    2130903758,
    2130903759,
    2130903760,
    2130903762,
    2130903763,
    2130903764,
    2130903765,
    2130903767,
    2130903768,
    2130903769,
    2130903770,
    2130903771,
    2130903772,
    2130903773,
    2130903774,
    2130903775,
    2130903778,
    2130903783,
    2130903963,
    2130903964,
    2130904039,
    2130904047,
    2130904055,
    2130904086,
    2130904420,
    2130904422
  };
  public static int[] idArray042 = {2130903700, 2130904223};
  /**
   * 16842931 here is also the only entry of idArray002.
   */
  public static int[] idArray043 = {
    16842931, 2130903715, 2130903716, 2130903717, 2130903766, 2130903776, 2130903777
  };
  public static int[] idArray044 = {
    2130903109,
    2130903418,
    2130903419,
    2130903420,
    2130903421,
    2130903422,
    2130903423,
    2130903425,
    2130903426,
    2130903427,
    2130903909
  };
  public static int[] idArray045 = {
    2130903107, 2130903108, 2130903151, 2130903307, 2130903469, 2130903607, 2130904191, 2130904354
  };
  /**
   * Single entry. The same value, 2130903486, is also listed in idArray001, idArray011,
   * idArray022, idArray047, idArray049 and several later arrays, each holding its own copy.
   */
  public static int[] idArray046 = {2130903486};
  public static int[] idArray047 = {
    2130903298, 2130903486, 2130903528, 2130903529, 2130903620, 2130904169, 2130904174
  };
  /**
   * idArray050 holds only the first of these two values.
   */
  public static int[] idArray048 = {2130903155, 2130903156};
  /**
   * 17 entries. 16842766 is the one lower-band value, so it comes first.
   */
  public static int[] idArray049 = {
    16842766,
    2130903134,
    2130903135,
    2130903173,
    2130903486,
    2130903504,
    2130903543,
    2130903544,
    2130903620,
    2130903632,
    2130903888,
    2130904077,
    2130904108,
    2130904151,
    2130904159,
    2130904169,
    2130904445
  };
  public static int[] idArray050 = {2130903155};
  public static int[] idArray051 = {2130903689, 2130903789};
  public static int[] idArray052 = {
    2130903592, 2130903593, 2130903594, 2130903595, 2130903596, 2130903597, 2130903598
  };
  /**
   * Five lower-band values come first, then five upper-band values.
   */
  public static int[] idArray053 = {
    16844082,
    16844083,
    16844095,
    16844143,
    16844144,
    2130903590,
    2130903599,
    2130903600,
    2130903601,
    2130904427
  };
  public static int[] idArray054 = {16843017, 16843264, 2130903604};
  /**
   * idArray056 holds the same values except 16842960, which means the element at index 1 differs
   * between the two arrays.
   */
  public static int[] idArray055 = {16842755, 16842960, 16842961};
  public static int[] idArray056 = {16842755, 16842961};
  /**
   * 12 lower-band entries and no upper-band ones, so every element here is below 16.85 million.
   */
  public static int[] idArray057 = {
    16843165,
    16843166,
    16843169,
    16843170,
    16843171,
    16843172,
    16843265,
    16843275,
    16844048,
    16844049,
    16844050,
    16844051
  };
  public static int[] idArray058 = {16843173, 16844052};
  public static int[] idArray059 = {
    2130903096,
    2130903167,
    2130903192,
    2130903394,
    2130903415,
    2130903648,
    2130903649,
    2130903650,
    2130903651,
    2130904021,
    2130904110,
    2130904116,
    2130904126,
    2130904461
  };
  /**
   * Every value here also appears in idArray143, in the same relative order.
   */
  public static int[] idArray060 = {
    2130903835, 2130903836, 2130903837, 2130904024, 2130904026, 2130904027, 2130904030
  };
  /**
   * 19 entries. Compared with idArray062 and idArray064, it also has 16843552, 16843553 and
   * 2130904418, and it has no entries above 2130904422.
   */
  public static int[] idArray061 = {
    16843551,
    16843552,
    16843553,
    16843554,
    16843555,
    16843556,
    16843557,
    16843558,
    16843559,
    16843560,
    16843770,
    16843840,
    2130903417,
    2130903606,
    2130903963,
    2130903965,
    2130904418,
    2130904420,
    2130904422
  };
  /**
   * Matches idArray064 except for the tail after 2130904422: this array ends 2130904463 to
   * 2130904467, while idArray064 ends 2130904462 to 2130904466. Both have 21 entries.
   */
  public static int[] idArray062 = {
    16843551,
    16843554,
    16843555,
    16843556,
    16843557,
    16843558,
    16843559,
    16843560,
    16843770,
    16843840,
    2130903417,
    2130903606,
    2130903963,
    2130903965,
    2130904420,
    2130904422,
    2130904463,
    2130904464,
    2130904465,
    2130904466,
    2130904467
  };
  public static int[] idArray063 = {
    2130903417,
    2130903464,
    2130903606,
    2130903698,
    2130903965,
    2130904039,
    2130904041,
    2130904042,
    2130904043,
    2130904044,
    2130904185,
    2130904420
  };
  /**
   * Same leading 16 values as idArray062. Its tail starts one lower, at 2130904462, and stops at
   * 2130904466.
   */
  public static int[] idArray064 = {
    16843551,
    16843554,
    16843555,
    16843556,
    16843557,
    16843558,
    16843559,
    16843560,
    16843770,
    16843840,
    2130903417,
    2130903606,
    2130903963,
    2130903965,
    2130904420,
    2130904422,
    2130904462,
    2130904463,
    2130904464,
    2130904465,
    2130904466
  };
  public static int[] idArray065 = {
    2130903606,
    2130903965,
    2130903966,
    2130903967,
    2130904011,
    2130904013,
    2130904014,
    2130904424,
    2130904425,
    2130904426,
    2130904456,
    2130904457,
    2130904458
  };
  /**
   * 76 entries, so valid indexes are 0 to 75. It ends with four values, 2130903887 to 2130903915,
   * that idArray038, idArray039 and idArray041 do not have.
   */
  public static int[] idArray066 = {
    16842948,
    16842996,
    16842997,
    16842999,
    16843000,
    16843001,
    16843002,
    16843701,
    16843702,
    2130903152,
    2130903153,
    2130903154,
    2130903236,
    2130903375,
    2130903376,
    2130903610,
    2130903720,
    2130903721,
    2130903722,
    2130903723,
    2130903724,
    2130903725,
    2130903726,
    2130903727,
    2130903728,
    2130903729,
    2130903730,
    2130903731,
    2130903732,
    2130903733,
    2130903734,
    2130903735,
    2130903736,
    2130903737,
    2130903738,
    2130903739,
    2130903740,
    2130903741,
    2130903742,
    2130903743,
    2130903744,
    2130903745,
    2130903746,
    2130903747,
    2130903748,
    2130903749,
    2130903750,
    2130903751,
    2130903752,
    2130903753,
    2130903755,
    2130903756,
    2130903757,
    2130903758,
    2130903759,
    2130903760,
    2130903761,
    2130903762,
    2130903763,
    2130903764,
    2130903765,
    2130903767,
    2130903768,
    2130903769,
    2130903770,
    2130903771,
    2130903772,
    2130903773,
    2130903774,
    2130903775,
    2130903778,
    2130903783,
    2130903887,
    2130903893,
    2130903911,
    2130903915
  };
  public static int[] idArray067 = {
    16842927,
    16842948,
    16843046,
    16843047,
    16843048,
    2130903453,
    2130903458,
    2130903894,
    2130904168
  };
  /**
   * Four lower-band values; the last, 16843137, is the only one above 16843000.
   */
  public static int[] idArray068 = {16842931, 16842996, 16842997, 16843137};
  public static int[] idArray069 = {2130903652, 2130903656};
  public static int[] idArray070 = {16843436, 16843437};
  public static int[] idArray071 = {2130903127, 2130903128, 2130903129, 2130903130};
  public static int[] idArray072 = {2130903838, 2130903839, 2130903840, 2130903841, 2130903842, 2130903843};
  public static int[] idArray073 = {16843296, 16843916, 2130904177, 2130904178, 2130904179, 2130904180};
  /**
   * 22 entries. The pair 2130904151 and 2130904159 also appears in many other arrays and alone
   * makes up idArray083.
   */
  public static int[] idArray074 = {
    16842964,
    16843191,
    16843192,
    16843193,
    16843194,
    16843237,
    2130903134,
    2130903135,
    2130903403,
    2130903486,
    2130903633,
    2130903635,
    2130903636,
    2130903637,
    2130903640,
    2130903641,
    2130904108,
    2130904151,
    2130904159,
    2130904226,
    2130904227,
    2130904393
  };
  /**
   * Shares 2130904148 and 2130904184 with idArray030.
   */
  public static int[] idArray075 = {16842766, 2130903242, 2130904148, 2130904184};
  public static int[] idArray076 = {
    16843277,
    2130903429,
    2130903430,
    2130903431,
    2130903432,
    2130903979,
    2130904091,
    2130904479,
    2130904480,
    2130904481
  };
  public static int[] idArray077 = {
    16843191,
    16843192,
    16843193,
    16843194,
    2130903670,
    2130903682,
    2130903683,
    2130903690,
    2130903691,
    2130903695
  };
  public static int[] idArray078 = {
    16843237,
    2130903220,
    2130903244,
    2130903246,
    2130903247,
    2130903248,
    2130903249,
    2130904108,
    2130904151,
    2130904159,
    2130904217,
    2130904226,
    2130904227
  };
  /**
   * Contains both values of idArray082, and 2130904447, the only entry of idArray127.
   */
  public static int[] idArray079 = {
    16843015,
    2130903198,
    2130903200,
    2130903202,
    2130903203,
    2130903208,
    2130903235,
    2130903251,
    2130903507,
    2130903514,
    2130904447
  };
  public static int[] idArray080 = {2130904218, 2130904219};
  public static int[] idArray081 = {2130903454, 2130903456, 2130903457, 2130903459, 2130903706};
  /**
   * Both values also appear in idArray079.
   */
  public static int[] idArray082 = {2130903208, 2130904447};
  /**
   * The same pair also appears in idArray029, idArray049, idArray074, idArray078, idArray101,
   * idArray116, idArray117, idArray120, idArray132 and idArray143.
   */
  public static int[] idArray083 = {2130904151, 2130904159};
  public static int[] idArray084 = {
    2130904357, 2130904358, 2130904359, 2130904411, 2130904412, 2130904413
  };
  /**
   * idArray086 matches this array except for its first element: 16842804 here is 16843958. The
   * shared tail, 16844159 and 2130903788, keeps index 1 and 2 aligned between the two.
   */
  public static int[] idArray085 = {16843958, 16844159, 2130903788};
  public static int[] idArray086 = {16842804, 16844159, 2130903788};
  public static int[] idArray087 = {2130903286, 2130903699};
  public static int[] idArray088 = {2130903808, 2130903810, 2130903972, 2130904235, 2130904379};
  public static int[] idArray089 = {16842766, 16842960, 16843156, 16843230, 16843231, 16843232};
  /**
   * 23 entries, with 13 lower-band values before 10 upper-band ones.
   */
  public static int[] idArray090 = {
    16842754,
    16842766,
    16842960,
    16843014,
    16843156,
    16843230,
    16843231,
    16843233,
    16843234,
    16843235,
    16843236,
    16843237,
    16843375,
    2130903055,
    2130903075,
    2130903077,
    2130903095,
    2130903379,
    2130903640,
    2130903641,
    2130904009,
    2130904166,
    2130904401
  };
  public static int[] idArray091 = {
    16842926,
    16843052,
    16843053,
    16843054,
    16843055,
    16843056,
    16843057,
    2130904075,
    2130904228
  };
  public static int[] idArray092 = {2130903917, 2130903918, 2130903919, 2130903920, 2130903921, 2130903922};
  public static int[] idArray093 = {
    2130903099,
    2130903102,
    2130903464,
    2130903962,
    2130903964,
    2130904039,
    2130904084,
    2130904085,
    2130904086,
    2130904420
  };
  public static int[] idArray094 = {2130904012, 2130904015};
  public static int[] idArray095 = {
    2130903105, 2130903416, 2130903712, 2130903923, 2130903963, 2130904170
  };
  public static int[] idArray096 = {2130903433, 2130903713};
  public static int[] idArray097 = {2130904285, 2130904286, 2130904287};
  public static int[] idArray098 = {16843093, 16843097, 16843173, 2130903834, 2130904151};
  /**
   * 14 entries. Many of these values also appear in idArray101, which has 35.
   */
  public static int[] idArray099 = {
    2130903134,
    2130903486,
    2130903668,
    2130903669,
    2130903674,
    2130903675,
    2130903679,
    2130903680,
    2130903681,
    2130903693,
    2130903694,
    2130903695,
    2130903704,
    2130903895
  };
  public static int[] idArray100 = {2130903613, 2130903677, 2130903897, 2130904024, 2130904030};
  /**
   * 35 entries, so valid indexes are 0 to 34.
   */
  public static int[] idArray101 = {
    16842931,
    16842964,
    16842973,
    16843039,
    2130903176,
    2130903456,
    2130903457,
    2130903475,
    2130903486,
    2130903613,
    2130903669,
    2130903671,
    2130903673,
    2130903674,
    2130903675,
    2130903676,
    2130903681,
    2130903682,
    2130903683,
    2130903684,
    2130903685,
    2130903686,
    2130903687,
    2130903688,
    2130903692,
    2130903695,
    2130903696,
    2130903895,
    2130904151,
    2130904159,
    2130904229,
    2130904230,
    2130904231,
    2130904232,
    2130904402
  };
  public static int[] idArray102 = {2130903283, 2130904284};
  public static int[] idArray103 = {
    2130903110,
    2130903461,
    2130903462,
    2130903463,
    2130903787,
    2130903883,
    2130903892,
    2130903968,
    2130903977,
    2130904017,
    2130904109,
    2130904199,
    2130904200,
    2130904201,
    2130904202,
    2130904203,
    2130904403,
    2130904404,
    2130904405
  };
  public static int[] idArray104 = {16843126, 16843465, 2130904020};
  public static int[] idArray105 = {2130904214};
  public static int[] idArray106 = {16842972, 16843551, 2130903754, 2130903963, 2130904459};
  public static int[] idArray107 = {2130903866};
  public static int[] idArray108 = {2130903913, 2130904450};
  public static int[] idArray109 = {2130904023, 2130904029};
  /**
   * 12 entries: three lower-band values, then nine upper-band ones.
   */
  public static int[] idArray110 = {
    16842948,
    16842987,
    16842993,
    2130903548,
    2130903549,
    2130903550,
    2130903551,
    2130903552,
    2130903714,
    2130904107,
    2130904190,
    2130904205
  };
  public static int[] idArray111 = {2130903661};
  public static int[] idArray112 = {2130903162};
  public static int[] idArray113 = {
    16842804,
    16843087,
    16843088,
    2130903434,
    2130903436,
    2130903486,
    2130903603,
    2130903621,
    2130903972,
    2130904226,
    2130904227,
    2130904377
  };
  /**
   * 27 entries, with seven lower-band values first.
   */
  public static int[] idArray114 = {
    16842804,
    16842970,
    16843039,
    16843087,
    16843088,
    16843296,
    16843364,
    2130903100,
    2130903101,
    2130903112,
    2130903288,
    2130903369,
    2130903435,
    2130903609,
    2130903613,
    2130903621,
    2130903642,
    2130903711,
    2130904087,
    2130904088,
    2130904136,
    2130904137,
    2130904138,
    2130904233,
    2130904242,
    2130904446,
    2130904460
  };
  public static int[] idArray115 = {
    2130903398, 2130903399, 2130903400, 2130903401, 2130903402, 2130903404, 2130903405, 2130903406,
    2130903407, 2130903408
  };
  /**
   * Includes the full run 2130903386 to 2130903392, which idArray027 shows with two values left
   * out.
   */
  public static int[] idArray116 = {
    2130903386, 2130903387, 2130903388, 2130903389, 2130903390, 2130903391, 2130903392, 2130904151,
    2130904159, 2130904226, 2130904227
  };
  public static int[] idArray117 = {
    16843039, 16843040, 16843840, 2130903134, 2130903157, 2130903397, 2130904151, 2130904159
  };
  /**
   * 25 entries, so valid indexes are 0 to 24.
   */
  public static int[] idArray118 = {
    16842766,
    16842788,
    16843078,
    16843486,
    16843487,
    2130903611,
    2130903612,
    2130903702,
    2130903703,
    2130903914,
    2130904355,
    2130904356,
    2130904360,
    2130904361,
    2130904362,
    2130904366,
    2130904367,
    2130904368,
    2130904372,
    2130904373,
    2130904374,
    2130904407,
    2130904408,
    2130904409,
    2130904414
  };
  public static int[] idArray119 = {2130904187, 2130904188, 2130904189};
  public static int[] idArray120 = {
    16843039, 2130903076, 2130903103, 2130903131, 2130903134, 2130903135, 2130903486, 2130903884,
    2130904151, 2130904159
  };
  /**
   * 2130904058 here also appears in idArray001 and idArray134.
   */
  public static int[] idArray121 = {16842930, 16843126, 16843131, 16843362, 2130904058};
  public static int[] idArray122 = {16842960, 2130903377};
  /**
   * Same contents as idArray008, held in a separate array object.
   */
  public static int[] idArray123 = {16843036, 16843156, 16843157, 16843158, 16843532, 16843533};
  public static int[] idArray124 = {16843161};
  public static int[] idArray125 = {2130903437};
  public static int[] idArray126 = {
    16843044,
    16843045,
    16843074,
    2130904172,
    2130904198,
    2130904247,
    2130904248,
    2130904252,
    2130904363,
    2130904364,
    2130904365,
    2130904406,
    2130904416,
    2130904417
  };
  public static int[] idArray127 = {2130904447};
  public static int[] idArray128 = {16842754, 16842994, 16843087};
  /**
   * 27 upper-band entries from 2130904255 to 2130904283. The span covers 29 numbers, but
   * 2130904277 and 2130904280 are not listed, so 29 minus 2 gives the 27 entries.
   */
  public static int[] idArray129 = {
    2130904255,
    2130904256,
    2130904257,
    2130904258,
    2130904259,
    2130904260,
    2130904261,
    2130904262,
    2130904263,
    2130904264,
    2130904265,
    2130904266,
    2130904267,
    2130904268,
    2130904269,
    2130904270,
    2130904271,
    2130904272,
    2130904273,
    2130904274,
    2130904275,
    2130904276,
    2130904278,
    2130904279,
    2130904281,
    2130904282,
    2130904283
  };
  /**
   * 16 entries. The four upper-band values at the end match the last four of idArray018.
   */
  public static int[] idArray130 = {
    16842901,
    16842902,
    16842903,
    16842904,
    16842906,
    16842907,
    16843105,
    16843106,
    16843107,
    16843108,
    16843692,
    16844165,
    2130903591,
    2130903600,
    2130904288,
    2130904343
  };
  public static int[] idArray131 = {2130904338};
  /**
   * 72 entries, so valid indexes are 0 to 71. Seven lower-band values come first, then ascending
   * upper-band runs.
   */
  public static int[] idArray132 = {
    16842766,
    16842906,
    16843039,
    16843071,
    16843088,
    16843095,
    16843098,
    2130903181,
    2130903182,
    2130903183,
    2130903184,
    2130903185,
    2130903186,
    2130903187,
    2130903188,
    2130903189,
    2130903190,
    2130903191,
    2130903409,
    2130903410,
    2130903411,
    2130903412,
    2130903413,
    2130903414,
    2130903494,
    2130903495,
    2130903496,
    2130903497,
    2130903498,
    2130903499,
    2130903500,
    2130903501,
    2130903508,
    2130903509,
    2130903510,
    2130903511,
    2130903512,
    2130903513,
    2130903515,
    2130903516,
    2130903519,
    2130903615,
    2130903616,
    2130903617,
    2130903618,
    2130903624,
    2130903625,
    2130903626,
    2130903627,
    2130904034,
    2130904035,
    2130904036,
    2130904037,
    2130904038,
    2130904051,
    2130904052,
    2130904053,
    2130904072,
    2130904073,
    2130904074,
    2130904151,
    2130904159,
    2130904207,
    2130904208,
    2130904209,
    2130904210,
    2130904211,
    2130904212,
    2130904213,
    2130904239,
    2130904240,
    2130904241
  };
  public static int[] idArray133 = {16842804, 2130903502, 2130903503};
  /**
   * 30 entries. The run 2130903380 to 2130903385 here also appears in idArray001.
   */
  public static int[] idArray134 = {
    16842927,
    16843072,
    2130903199,
    2130903296,
    2130903297,
    2130903380,
    2130903381,
    2130903382,
    2130903383,
    2130903384,
    2130903385,
    2130903807,
    2130903809,
    2130903885,
    2130903895,
    2130903970,
    2130903971,
    2130904058,
    2130904234,
    2130904236,
    2130904237,
    2130904378,
    2130904382,
    2130904383,
    2130904384,
    2130904385,
    2130904386,
    2130904387,
    2130904389,
    2130904390
  };
  public static int[] idArray135 = {
    16842804, 16842904, 16842965, 16842998, 16843071, 16843072, 16843087, 2130903134
  };
  /**
   * 12 entries. It lacks 16843551, which begins idArray061, and otherwise repeats that array's
   * lower-band values.
   */
  public static int[] idArray136 = {
    16843552,
    16843553,
    16843554,
    16843555,
    16843556,
    16843557,
    16843558,
    16843559,
    16843560,
    16843770,
    16843840,
    2130904418
  };
  /**
   * 11 entries, with one lower-band value before ten upper-band ones.
   */
  public static int[] idArray137 = {
    16842960, 2130903118, 2130903373, 2130903374, 2130903480, 2130903713, 2130903960, 2130904039,
    2130904206, 2130904419, 2130904421
  };
  public static int[] idArray138 = {2130903377, 2130904100, 2130904101, 2130904102, 2130904103};
  public static int[] idArray139 = {16842752, 16842970, 2130904025, 2130904028, 2130904353};
  public static int[] idArray140 = {16842964, 2130903134, 2130903135};
  /**
   * Single entry, so the only valid index is 0.
   */
  public static int[] idArray141 = {16842948};
  /**
   * The last array field. It holds three ascending lower-band values.
   */
  public static int[] idArray142 = {16842960, 16842994, 16842995};
}
