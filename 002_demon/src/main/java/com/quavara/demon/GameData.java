/*
 * Holds the game's fixed tables as fields of one interface, so each field is implicitly public,
 * static and final and a class that implements the interface can read them without qualification.
 * Four frame tables of 46 rows each hold short inner arrays led by a first value; further fields
 * hold dialogue, menu, tip, shop and skill text, small stat and price lists, and runs of packed
 * coordinate numbers. The interface's static initializer fills the fields in declaration order,
 * calling five static helper methods for five of them. Final fixes only each reference: element
 * values can still be changed, and every reader shares the same array objects.
 */
package com.quavara.demon;

/** 游戏数据接口：各种常量数组 */
public interface GameData {

    /**
     * Holds 10, 6 and 6 in a byte array; any entry added to a byte array here must stay within
     * -128..127 or it will not compile without a cast.
     */
    byte[] hitTimings = {10, 6, 6};

    /**
     * Has 46 rows, like the other three frame tables, and 13 rows are empty (for example rows 6,
     * 15 and 26), so code walking a row must accept zero length. Most inner arrays are pairs of
     * two equal values such as {4, 4}; the longer ones are {7, 7, 8, 9, 10, 11} and {8, 13, 14,
     * 15}. First values rise within each row. Rows 0 and 35 both end with those two long entries,
     * and row 45 holds only the first of them.
     */
    byte[][][] animationFrames = {
        {{0, 0}, {1, 1}, {7, 7, 8, 9, 10, 11}, {8, 13, 14, 15}},
        {{1, 1}}, {{1, 1}}, {{1, 1}}, {{1, 1}}, {{1, 1}}, {},
        {{1, 1}}, {{2, 2}}, {{1, 1}}, {{1, 1}}, {{1, 1}}, {{1, 1}}, {{3, 3}}, {{1, 1}},
        {}, {{0, 0}, {1, 1}}, {}, {{3, 3}}, {}, {}, {}, {{6, 6}}, {},
        {{1, 1}, {4, 4}}, {{0, 0}, {1, 1}}, {}, {{5, 5}}, {{1, 1}, {4, 4}},
        {{0, 0}, {5, 5}}, {{0, 0}}, {}, {{0, 0}, {1, 1}}, {}, {{1, 1}, {3, 3}},
        {{0, 0}, {1, 1}, {3, 3}, {4, 4}, {7, 7, 8, 9, 10, 11}, {8, 13, 14, 15}},
        {{4, 4}}, {{1, 1}}, {}, {{4, 4}}, {{4, 4}}, {{4, 4}, {5, 5}}, {}, {},
        {{3, 3}}, {{7, 7, 8, 9, 10, 11}}
    };

    /**
     * Same layout and 46 rows, but row 2 lists {9, 10, 11, 15} before {7, 8}. Inner arrays hold
     * two to four values, e.g. {9, 10, 11, 15}, so readers cannot assume a fixed inner length.
     */
    byte[][][] spriteFrames = {
        {{7, 8}, {8, 9}, {35, 41, 42}},
        {{1, 1}, {2, 3}, {7, 8}, {8, 9}},
        {{9, 10, 11, 15}, {7, 8}},
        {{2, 3}, {3, 4}, {4, 6}, {7, 8}, {8, 9}, {10, 12, 13}, {11, 14}},
        {{3, 4}, {4, 6}, {6, 7}, {8, 9}, {9, 10, 11, 15}},
        {{2, 3}, {7, 8}}, {{4, 6}}, {{2, 3}, {6, 7}, {8, 9}, {9, 10, 11, 15}},
        {{6, 7}, {8, 9}, {12, 16}, {18, 22}},
        {{5, 5}, {7, 8}, {12, 16}, {14, 18}, {15, 19}, {16, 20}, {17, 21}},
        {{7, 8}, {10, 12, 13}}, {{3, 4}, {5, 5}, {7, 8}, {10, 12, 13}, {12, 16}, {17, 21}},
        {{7, 8}, {8, 9}, {10, 12, 13}, {18, 22}}, {{7, 8}, {8, 9}, {10, 12, 13}},
        {{2, 3}, {6, 7}, {7, 8}, {10, 12, 13}, {19, 23, 24}}, {{4, 6}},
        {{3, 4}, {4, 6}, {6, 7}, {7, 8}, {8, 9}, {9, 10, 11, 15}, {10, 12, 13}, {14, 18}, {19, 23, 24}},
        {{4, 6}, {8, 9}, {20, 25}}, {{7, 8}, {9, 10, 11, 15}, {10, 12, 13}}, {{4, 6}, {9, 10, 11, 15}, {16, 20}},
        {{7, 8}, {9, 10, 11, 15}, {10, 12, 13}}, {{7, 8}, {9, 10, 11, 15}, {10, 12, 13}, {18, 22}, {19, 23, 24}},
        {{5, 5}, {7, 8}, {8, 9}, {10, 12, 13}, {11, 14}},
        {{7, 8}}, {{4, 6}, {7, 8}}, {{9, 10, 11, 15}}, {{9, 10, 11, 15}, {21, 26}},
        {{22, 27}, {23, 27}, {24, 27}}, {{14, 18}},
        {{7, 8}, {9, 10, 11, 15}, {10, 12, 13}, {22, 27}, {23, 27}, {24, 27}},
        {{21, 26}, {25, 28}}, {{7, 8}, {10, 12, 13}, {12, 16}, {23, 27}}, {{14, 18}},
        {{5, 5}, {7, 8}, {9, 10, 11, 15}, {10, 12, 13}, {26, 29}},
        {{7, 8}, {14, 18}, {26, 29}, {27, 30}},
        {{7, 8}, {9, 10, 11, 15}, {10, 12, 13}, {28, 31, 32}, {35, 41, 42}},
        {{3, 4}, {7, 8}, {9, 10, 11, 15}, {10, 12, 13}, {18, 22}, {19, 23, 24}},
        {{7, 8}, {9, 10, 11, 15}, {10, 12, 13}, {14, 18}, {20, 25, 43}, {29, 33}, {30, 34}, {32, 36}},
        {{9, 10, 11, 15}, {18, 22}, {33, 37}}, {{12, 16}, {17, 21}, {18, 22}, {33, 37}},
        {{7, 8}, {10, 12, 13}, {19, 23, 24}}, {{8, 9}, {9, 10, 11, 15}, {12, 16}, {17, 21}, {18, 22}},
        {{3, 4}, {5, 5}, {7, 8}, {8, 9}, {10, 12, 13}, {18, 22}},
        {{7, 8}, {9, 10, 11, 15}, {10, 12, 13}, {34, 39}},
        {{3, 4}, {7, 8}, {9, 10, 11, 15}, {10, 12, 13}, {14, 18}, {19, 23, 24}, {31, 35, 38}},
        {{8, 9}, {14, 18}, {21, 26}}
    };

    /**
     * Has 46 rows, none empty, and the first values rise from left to right in every row. The
     * values after a given first value are mostly fixed: 0→0, 1→1, 2→2, 3→4, 4→{5, 6}, 6→{10, 11},
     * 8→14, 9→15. First value 5 is the exception: it is followed by {7} in most rows, by {7, 9} in
     * row 16 and by {7, 9, 12} in row 23. Rows 6 and 15 hold the single entry {2, 2}.
     */
    byte[][][] hitboxFrames = {
        {{0, 0}, {1, 1}, {2, 2}, {3, 4}, {6, 10, 11}, {8, 14}},
        {{0, 0}, {1, 1}, {2, 2}, {3, 4}}, {{0, 0}, {1, 1}, {2, 2}, {3, 4}},
        {{0, 0}, {1, 1}, {2, 2}, {3, 4}, {4, 5, 6}, {5, 7}},
        {{0, 0}, {1, 1}, {2, 2}, {3, 4}, {8, 14}}, {{0, 0}, {1, 1}, {2, 2}, {3, 4}},
        {{2, 2}}, {{0, 0}, {1, 1}, {2, 2}, {3, 4}}, {{0, 0}, {1, 1}, {2, 2}, {3, 4}, {8, 14}, {9, 15}},
        {{0, 0}, {1, 1}, {2, 2}, {3, 4}}, {{0, 0}, {1, 1}, {2, 2}, {3, 4}, {4, 5, 6}, {5, 7}},
        {{0, 0}, {1, 1}, {2, 2}, {3, 4}, {4, 5, 6}, {5, 7}},
        {{0, 0}, {1, 1}, {2, 2}, {3, 4}, {4, 5, 6}, {5, 7}},
        {{0, 0}, {1, 1}, {2, 2}, {3, 4}, {4, 5, 6}, {5, 7}},
        {{0, 0}, {1, 1}, {2, 2}, {3, 4}, {4, 5, 6}, {5, 7}},
        {{2, 2}}, {{0, 0}, {1, 1}, {2, 2}, {3, 4}, {4, 5, 6}, {5, 7, 9}},
        {{0, 0}, {2, 2}, {3, 4}}, {{0, 0}, {2, 2}, {4, 5, 6}, {5, 7}},
        {{0, 0}, {2, 2}}, {{0, 0}, {2, 2}, {4, 5, 6}, {5, 7}},
        {{0, 0}, {2, 2}, {3, 4}, {4, 5, 6}, {5, 7}},
        {{0, 0}, {1, 1}, {2, 2}, {3, 4}, {5, 7, 9, 12}, {8, 14}},
        {{8, 14}, {9, 15}}, {{0, 0}, {1, 1}, {2, 2}, {3, 4}},
        {{0, 0}, {1, 1}, {2, 2}, {3, 4}}, {{0, 0}, {2, 2}}, {{0, 0}, {2, 2}, {3, 4}},
        {{0, 0}, {1, 1}, {2, 2}, {3, 4}}, {{0, 0}, {1, 1}, {2, 2}, {3, 4}, {4, 5, 6}, {5, 7}},
        {{0, 0}, {1, 1}, {2, 2}, {3, 4}}, {{2, 2}, {4, 5, 6}, {5, 7}},
        {{0, 0}, {1, 1}, {2, 2}, {3, 4}}, {{0, 0}, {2, 2}, {3, 4}, {4, 5, 6}, {5, 7}},
        {{0, 0}, {1, 1}, {2, 2}, {3, 4}, {9, 15}},
        {{0, 0}, {1, 1}, {2, 2}, {3, 4}, {4, 5, 6}, {5, 7}, {6, 10, 11}, {9, 15}},
        {{0, 0}, {1, 1}, {2, 2}, {3, 4}, {4, 5, 6}, {5, 7}},
        {{0, 0}, {1, 1}, {2, 2}, {3, 4}, {4, 5, 6}, {5, 7}},
        {{0, 0}, {2, 2}, {3, 4}}, {{0, 0}, {1, 1}, {2, 2}, {3, 4}},
        {{0, 0}, {1, 1}, {2, 2}, {3, 4}, {4, 5, 6}, {5, 7}}, {{0, 0}, {1, 1}, {2, 2}, {3, 4}},
        {{0, 0}, {2, 2}, {3, 4}, {4, 5, 6}, {5, 7}}, {{0, 0}, {2, 2}, {4, 5, 6}, {5, 7}, {9, 15}},
        {{0, 0}, {1, 1}, {2, 2}, {3, 4}, {4, 5, 6}, {5, 7}}, {{0, 0}, {1, 1}, {2, 2}, {3, 4}, {9, 15}}
    };

    /**
     * Has 46 rows, and every inner array is a pair of two equal values such as {2, 2}. Rows 0 to
     * 21 use only 1 and 2 and include all 13 empty rows, while every row from 22 onward begins
     * with {0, 0}. Row 35 is the longest at four pairs. The comma after the last row is legal in a
     * Java array initializer and adds no row.
     */
    byte[][][] soundTriggers = {
        {}, {{2, 2}}, {{2, 2}}, {{2, 2}}, {{2, 2}}, {{2, 2}}, {}, {{2, 2}}, {{2, 2}},
        {}, {}, {}, {}, {}, {{2, 2}}, {}, {{1, 1}, {2, 2}}, {}, {}, {}, {}, {},
        {{0, 0}, {3, 3}}, {{0, 0}}, {{0, 0}}, {{0, 0}, {1, 1}}, {{0, 0}}, {{0, 0}}, {{0, 0}}, {{0, 0}, {1, 1}},
        {{0, 0}, {1, 1}}, {{0, 0}}, {{0, 0}, {1, 1}}, {{0, 0}}, {{0, 0}}, {{0, 0}, {1, 1}, {4, 4}, {5, 5}},
        {{0, 0}}, {{0, 0}}, {{0, 0}}, {{0, 0}}, {{0, 0}}, {{0, 0}}, {{0, 0}}, {{0, 0}}, {{0, 0}}, {{0, 0}, {2, 2}, {4, 4}},
    };

    /**
     * Five values, 50, 60, 50, 70 and 10, read by position only; the array carries no labels, so
     * reordering it changes what every reader gets at each index.
     */
    byte[] initialStats = {50, 60, 50, 70, 10};

    /**
     * In decimal the hex literals are {50, 100}, {30, 70, 50}, {20, 15} and {80, 70, 70}. Rows
     * alternate between two and three entries, so a reader must check each row's length. Every
     * value fits a byte; a literal above 0x7F would need a cast here.
     */
    byte[][] attackRanges = {
        {0x32, 0x64}, {0x1E, 0x46, 0x32}, {0x14, 0xF}, {0x50, 0x46, 0x46}
    };

    /**
     * 127 in the last slot is the largest value a byte can hold. A bigger price would need a cast,
     * and that cast wraps: (byte) 128 is -128.
     */
    byte[] itemCosts = {50, 50, 50, 100, 127};
    /**
     * 0x5F and 0x78 are 95 and 120; short storage allows values beyond the byte range that the
     * neighbouring arrays are limited to.
     */
    short[] jumpSpeeds = {0x5F, 0x78};
    byte[] cooldowns = {50, 20, 20, 20, 5, 5};
    short[] maxStats = {0, 30, 4};
    /**
     * 0x320, 0x5DC, 0x898 and 0xBB8 are 800, 1500, 2200 and 3000, strictly rising with gaps of
     * 700, 700 and 800.
     */
    short[] expThresholds = {0x320, 0x5DC, 0x898, 0xBB8};

    /**
     * Four rows, one per group of dialogueLines and as long as it (32, 14, 9 and 24). Every value
     * is 0, 1 or 2: the characterNames index of the speaker of that line.
     */
    byte[][] dialogueSpeakers = {
        {0,1,1,1,0,0,1,0,1,0,0,2,2,1,0,0,2,2,1,1,0,2,2,0,2,2,0,0,2,2,0,0},
        {0,1,0,1,1,1,0,0,0,1,1,0,0,0},
        {0,0,2,2,2,2,2,0,0},
        {2,2,2,2,0,0,0,2,2,2,2,0,0,2,2,2,0,0,2,2,2,0,0,0}
    };

    String[] characterNames = {"\u83CA\u4E38\u6A31", "\u83CA\u4E38\u67AB", "\u7F57\u5239\u7075"};

    /**
     * Four groups of 32, 14, 9 and 24 lines. Inserting or removing a line here needs the matching
     * change in dialogueSpeakers, or every later line in that group gets the wrong speaker index.
     * Many lines contain one '|' character that divides the text into two parts, and no line
     * contains more than one.
     */
    String[][] dialogueLines = {
        {
            "\u5C0F\u9B3C\uFF0C\u8FD1\u671F\u7684\u4FEE\u884C|\u7EC3\u7684\u600E\u4E48\u6837\u4E86\uFF1F", "\u8001\u59D0\uFF0C\u4F60\u6765\u7684\u6B63\u597D\uFF0C|\u6211\u6B63\u60F3\u627E\u4F60\u5207\u78CB\u5207", "\u78CB\uFF01\u770B\u770B\u6211\u63A7\u5236\u7075|\u9B42\u7684\u80FD\u529B\u6709\u6240\u957F\u8FDB",
            "\u6CA1\u6709\u3002", "\u6765\u7684\u65E9\u8FD8\u4E0D\u5982\u6765\u7684|\u5DE7\uFF0C\u770B\u6765\u4E0D\u9700\u8981\u6211", "\u52A8\u624B\u4E86\uFF0C\u6709\u4E1C\u897F\u6765|\u627E\u4F60\u4E86\u3002", "\u54CE\u2026\u2026\u8FD9\u79CD\u5C0F\u6742\u788E\uFF0C|\u4F60\u770B\u597D\u4E86\uFF01", "\u5443\u2026\u600E\u4E48\u56DE\u4E8B\uFF0C\u6211|\u7684\u5934\u2026\uFF01",
            "\u554A\uFF01\u8001\u59D0\uFF01\u4F60\u600E\u4E48|\u4E86\uFF01", "\u5FEB\u9000\u540E\uFF01\u6211\u611F\u5E94\u5230|\u4E00\u9635\u5F3A\u70C8\u7684\u6076\u7075\u6C14", "\u606F\u5728\u903C\u8FD1\uFF01", "\u54C8\u54C8\u54C8\u54C8\uFF01\u83CA\u4E38\u6A31\uFF0C|\u4F60\u8FD8\u662F\u8001\u6837\u5B50\u4E48\u3002", "\u600E\u4E48\u6837\uFF0C\u591A\u5E74\u4E0D\u89C1\uFF0C|\u662F\u4E0D\u662F\u5F88\u60F3\u5FF5\u6211\uFF1F",
            "\u8001\u59D0\uFF0C\u5979\u2026\u5979\u662F\u8C01\uFF1F", "\u7F57\u5239\u7075\uFF01\u6CA1\u60F3\u5230\uFF0C|\u6CA1\u60F3\u5230\u4F60\u771F\u7684\u8F6C\u5316", "\u6210\u4E86\u6076\u7075\uFF01", "\u54C8\u54C8\uFF0C\u662F\u4E0D\u662F\u611F\u89C9|\u5230\u6211\u7684\u7075\u9B42\u80FD\u529B\u53C8", "\u66F4\u52A0\u5F3A\u5927\u4E86\uFF1F", "\u54FC\uFF01\u8BA9\u6211\u6765\u770B\u770B\u4F60|\u6709\u591A\u5389\u5BB3\uFF01\u4F60\u8FD9\u9B54", "\u5934\uFF01",
            "\u554A\uFF01\uFF01\u4E0D\u8981\uFF01\u67AB\uFF01|\u522B\u8FC7\u53BB\uFF01", "\u4F60\u8FD9\u5C0F\u9B3C\uFF01\u83CA\u4E38\u6A31\uFF0C|\u4ED6\u662F\u4F60\u5F1F\u5F1F\u4E48\uFF1F\u54C8", "\u54C8\uFF0C\u771F\u662F\u4E0D\u81EA\u91CF\u529B\u3002", "\u4F60\u5FEB\u653E\u4E86\u4ED6\uFF01\uFF01\uFF01", "\u8981\u6211\u653E\u4E86\u4ED6\uFF1F\u54C8\u54C8|\u54C8\u54C8\u2026\u90A3\u4F60\u8003\u8651\u597D", "\u4E86\u6CA1\uFF1F\u6211\u8981\u7684\u4E1C\u897F|\u51C6\u5907\u597D\u4E86\u4E48\uFF1F", "\u6211\u7EDD\u5BF9\u4E0D\u4F1A\u628A\u6211\u7684|\u7075\u9B42\u80FD\u529B\u4F20\u8F93\u7ED9\u4F60", "\uFF0C\u4F60\u522B\u505A\u68A6\u4E86\u3002", "\u90A3\u771F\u662F\u62B1\u6B49\u4E86\uFF0C\u7B49|\u4F60\u8003\u8651\u597D\u4E86\u5C31\u6765\u6076",
            "\u7075\u4E4B\u5854\u627E\u4F60\u4EB2\u7231\u7684|\u5F1F\u5F1F\u5427\uFF0C\u54C8\u54C8\u54C8\u54C8\u2026", "\u554A\uFF01\uFF01\u67AB\uFF01\uFF01\uFF01\uFF01|\u7F57\u5239\u7075\uFF01\uFF01\u53EF\u6076\uFF01", "\u6211\u5FC5\u987B\u627E\u5230\u4ED6\u4EEC\uFF01"
        },
        {
            "\u67AB\uFF01\uFF01\uFF01\uFF01", "\u79BB\u6211\u8FDC\u70B9\uFF01\uFF01", "\u67AB\u2026\u4F60\u2026\u600E\u4E48\u2026\u8FD9|\u662F\u600E\u4E48\u56DE\u4E8B\uFF01",
            "\u5FEB\u8D70\u5F00\uFF01\u522B\u8FC7\u6765\uFF01|\u522B\u7BA1\u6211\uFF01\u6211\u4F1A\u60F3\u529E", "\u6CD5\u6446\u8131\u8FD9\u8BE5\u6B7B\u7981\u672F|\uFF01\u4F60\u5FEB\u53BB\u627E\u90A3\u5973\u9B54", "\u5934\u3002",
            "\u8FD9\u7981\u672F\u2026\u4E0D\uFF01\u6211\u4E00|\u5B9A\u8981\u6551\u4F60\u51FA\u6765\uFF01\u6211", "\u53EA\u6709\u4F60\u4E00\u4E2A\u5F1F\u5F1F\uFF01|\u6211\u4E0D\u53EF\u80FD\u773C\u7741\u7741\u7684", "\u770B\u7740\u2026",
            "\u554A\u2026\u554A\u2026\uFF01\uFF01\uFF01", "\u554A!!!!", "\u67AB\uFF01\uFF01\uFF01", "\u7F57\u5239\u7075\uFF01\uFF01\u6211\u7EDD\u5BF9|\u4E0D\u4F1A\u9976\u6055\u4F60\uFF01\uFF01\u7EDD", "\u5BF9\uFF01\uFF01\uFF01\uFF01\uFF01"
        },
        {
            "\u67AB\u2026\uFF01\uFF01\u67AB\u2026\u4E3A\u4EC0|\u4E48\u2026\u4E3A\u4EC0\u4E48\u2026\u7F57\u5239", "\u7075\uFF01\uFF01\uFF01\uFF01", "\u600E\u4E48\u6837\uFF0C\u4EB2\u624B\u6253\u4F24|\u5F1F\u5F1F\u7684\u611F\u89C9\u662F\u4E0D\u662F", "\u5F88\u72EC\u7279\u5F88\u8BA9\u4EBA\u6000\u5FF5|\u554A\uFF1F",
            "\u54C8\u54C8\u54C8\u54C8\u2026\u5982\u679C\u4E0D|\u60F3\u66FF\u4F60\u5F1F\u5F1F\u6700\u540E\u6536", "\u5C38\u7684\u8BDD\u5C31\u8003\u8651\u597D\u6765|\u5854\u9876\u627E\u6211\u5427\uFF0C\u8BB0\u4F4F", "\uFF0C\u8FD9\u662F\u4F60\u6700\u540E\u7684\u673A|\u4F1A\uFF01\u54C8\u54C8\u54C8\u54C8\u54C8\u54C8\u2026",
            "\u7F57\u5239\u7075\uFF0C\u6211\u4E00\u5B9A\u4E0D|\u4F1A\u653E\u8FC7\u4F60\u7684\u3002\u67AB\uFF0C", "\u4F60\u4E00\u5B9A\u8981\u575A\u6301\u4F4F\uFF0C|\u7B49\u6211\uFF01"
        },
        {
            "\u7EC8\u4E8E\u6765\u4E86\uFF0C\u6211\u7B49\u4F60|\u5F88\u4E45\u4E86\u83CA\u4E38\u6A31\uFF0C\u4F60", "\u5F1F\u5F1F\u90FD\u5DF2\u7ECF\u60F3\u660E\u767D|\u52A0\u5165\u6211\u4EEC\u4E86\uFF0C\u4F60\u8FD9", "\u4E2A\u505A\u59D0\u59D0\u7684\u662F\u5426\u89C9|\u7684\u81EA\u5DF1\u592A\u56FA\u6267\u4E86\uFF1F",
            "\u4F60\u5E94\u8BE5\u77E5\u9053\u6211\u8981\u4EC0|\u4E48\u4E1C\u897F\u5427\uFF1F", "\u67AB\u662F\u4E0D\u53EF\u80FD\u4F1A\u8DDF\u4F60|\u4EEC\u540C\u6D41\u5408\u6C61\u7684\uFF01\uFF01", "\u6211\u4ECA\u5929\u8981\u628A\u6211\u5F1F\u5F1F|\u5E26\u8D70\uFF0C\u800C\u4E14\u6211\u8981\u8BA9",
            "\u4F60\u5728\u6076\u7075\u5854\u9876\u5F7B\u5E95|\u6D88\u5931\u3002", "\u54C8\u54C8\u54C8\u54C8\uFF0C\u770B\u770B\uFF0C|\u53EB\u7684\u591A\u4EB2\u70ED\u3002\u4F60\u5F53", "\u6211\u8FD8\u662F\u8DDF\u4F60\u4E00\u6837\u5E73|\u51E1\u7684\u7075\u9B42\u63A7\u5236\u8005\u4E48",
            "\uFF1F\u6211\u5DF2\u7ECF\u662F\u4E0D\u673D\u7684|\u4E86\u3002\u54C8\u54C8\uFF01\uFF01\u4E0D\u4FE1", "\u4F60\u53EF\u4EE5\u8BD5\u8BD5\uFF01", "\u90A3\u6211\u5C31\u8BA9\u4F60\u770B\u770B\u63A7|\u5236\u7075\u9B42\u80FD\u529B\u7684\u771F\u6B63",
            "\u529B\u91CF\uFF01\uFF01\uFF01\uFF01\uFF01\uFF01", "\u5475\u5475\uFF0C\u4F60\u4EE5\u4E3A\u8FD9\u6837|\u5C31\u628A\u6211\u6253\u8D25\u4E86\u5417\uFF1F", "\u771F\u662F\u592A\u2026\u592A\u53EF\u7B11\u4E86|\uFF01\u54C8\u54C8\u54C8\u54C8\u54C8\u54C8\uFF01",
            "\uFF01\uFF01", "\u6211\u5F1F\u5F1F\u5728\u54EA\u91CC\uFF1F\uFF1F|\u6211\u5F1F\u5F1F\u5230\u5E95\u5728\u54EA\uFF01", "\uFF01", "\u4F60\u5F1F\u5F1F\uFF1F\u54C8\u54C8\u54C8\u54C8|\u2026\u2026\u4F60\u522B\u518D\u60F3\u627E\u5230",
            "\u4F60\u5F1F\u5F1F\u4E86\uFF0C\u6211\u5DF2\u7ECF|\u628A\u4ED6\u9001\u53BB\u7075\u9B42\u7A7A\u95F4", "\u4E86\uFF0C\u54C8\u54C8\u54C8\u54C8\uFF01", "\u53EF\u6076\uFF01\uFF01\u4F60\u8FD9\u9B54\u5934|\uFF01\uFF01\u53BB\u6B7B\u5427\uFF01\uFF01",
            "\u67AB\uFF0C\u4F60\u7B49\u6211\uFF0C\u59D0\u59D0|\u4E00\u5B9A\u4F1A\u628A\u4F60\u6551\u51FA\u6765", "\u7684\uFF01\u4F60\u4E00\u5B9A\u575A\u6301\u4E0B|\u53BB\uFF01"
        }
    };

    /**
     * Ten entries. The first eight begin with the keypad digits they refer to, such as 2 or 66,44,
     * followed by a full-width colon; the last two begin with text instead of digits.
     */
    String[] menuOptions = {
        "2\uFF1A\u8DF3\u8DC3", "8\uFF1A\u4E0B\u8E72", "4\uFF1A\u5DE6\u79FB", "6\uFF1A\u53F3\u79FB", "5\uFF1A\u786E\u5B9A\uFF0C\u653B\u51FB",
        "1\uFF0C3\uFF1A\u659C\u8DF3", "66,44\uFF1A\u77AC\u79FB", "9\uFF1A\u7075\u672F", "\u5DE6\u8F6F\u952E\uFF1A\u5347\u7EA7\u83DC\u5355", "\u53F3\u8F6F\u952E\uFF1A\u7CFB\u7EDF\u83DC\u5355"
    };

    /**
     * Holds 46 entries in one flat list with no row structure. Number-like entries are kept as
     * strings, so no parsing or numeric range applies to them.
     */
    String[] creditsEntries = {
        "\u6076\u7075\u6765\u88AD", "\u7248\u672C\u53F7:1.00\u7248", "",
        "\u8FD0\u8425\u5546", "", "\u793A\u4F8B\u6570\u7801", "\u5DE5\u4F5C\u5BA4", "\u5BA2\u670D\u7535\u8BDD", "4000000000", "",
        "\u63D0\u4F9B\u5546", "", "\u6837\u672C\u8F6F\u4EF6", "\u5DE5\u4F5C\u5BA4", "ExampleSoft", "www.examplesoft.example", "",
        "\u603B\u7ECF\u7406", "\u5F20\u4E09", "",
        "\u7279\u522B\u652F\u6301", "\u674E\u56DB", "\u8D75\u516D", "",
        "\u9879\u76EE\u76D1\u5236", "\u5B59\u4E03", "",
        "\u4E3B\u7B56\u5212", "\u5468\u516B", "",
        "\u4E3B\u7F8E", "\u5434\u4E5D", "",
        "\u7F8E\u672F", "\u90D1\u5341", "\u94B1\u4E00", "",
        "\u7A0B\u5E8F", "\u51AF\u4E8C", "\u4F55\u4E94", "",
        "\u5546\u52A1\u4EE3\u8868", "\u5415\u7532", "",
        "\u73A9\u5BB6\u4EA4\u6D41\u7FA4", "10000000"
    };

    /** 商店商品：{名称，价格，说明} */
    String[] shopItemNames = {"\u539F\u5730\u590D\u6D3B", "1\u5143", "\u539F\u5730\u590D\u6D3B\u9053\u5177\uFF0C\u65E0\u987B\u63A5\u8BB0\u5F55\u573A\u666F\u7EE7\u7EED\u6E38\u620F\uFF0C\u53EF\u76F4\u63A5\u539F\u5730\u590D\u6D3B\u3002",
                              "\u5C0F\u5305\u9EC4\u9B42", "1\u5143", "\u53EF\u76F4\u63A5\u589E\u52A01000\u9EC4\u9B42\u503C\u3002",
                              "\u5927\u5305\u9EC4\u9B42", "2\u5143", "\u53EF\u76F4\u63A5\u589E\u52A02500\u9EC4\u9B42\u503C\u3002",
                              "\u751F\u547D\u503C\u4E0A\u9650", "2\u5143", "\u7ACB\u523B\u589E\u52A0\u751F\u547D\u4E0A\u9650\u503C40\u70B9\u3002",
                              "\u9B54\u6CD5\u503C\u4E0A\u9650", "2\u5143", "\u7ACB\u523B\u589E\u52A0\u9B54\u6CD5\u4E0A\u9650\u503C24\u70B9\u3002",
                              "\u80FD\u91CF\u503C\u4E0A\u9650", "2\u5143", "\u7ACB\u523B\u589E\u52A0\u80FD\u91CF\u4E0A\u9650\u503C24\u70B9\u3002"};

    /**
     * Ten tips. Eight contain one '|' that divides them into two parts, while entries 2 and 3 have
     * none, so any split on that character must handle a missing separator.
     */
    String[] tipTexts = {
        "\u6E38\u620F\u4E2D\u6253\u5F00\u53F3\u8F6F\u952E|\u8FDB\u884C\u6280\u80FD\u5347\u7EA7",
        "\u9EC4\u8272\u9B42\u7528\u6765\u5347\u7EA7\u6280|\u80FD\u62DB\u5F0F\u548C\u653B\u51FB",
        "\u84DD\u8272\u9B42\u53EF\u7528\u6765\u53D8\u8EAB", "\u7EA2\u8272\u9B42\u53EF\u589E\u52A0\u8840\u91CF",
        "\u5B66\u4F1A\u7075\u672F\u540E\u63099\u53EF|\u65BD\u653E",
        "\u7075\u672F\u53EF\u5347\u7EA7\u4F1A\u4EA7\u751F|\u53D8\u5316",
        "\u5B66\u5230\u77AC\u79FB\u540E\u630944\u3001|66\u8FDB\u884C\u77AC\u79FB",
        "\u4EBA\u7269\u53D8\u8EAB\u540E\u4F1A\u65BD\u653E|\u8D85\u70AB\u7684\u7279\u6548",
        "\u6E38\u620F\u4E2D\u7684\u5B9D\u7BB1\u4E00\u5B9A|\u8981\u6253\u5F00",
        "\u5BFB\u627E\u9690\u85CF\u7684\u5899\u58C1\uFF0C|\u4F1A\u6709\u610F\u5916\u60CA\u559C"
    };

    /**
     * Nine rows of 3, 3, 2, 3, 1, 1, 9, 2 and 2 messages. Because the lengths differ, an index
     * valid in one row can fail in another: skillMessages[0][2] exists, but skillMessages[2][2]
     * throws ArrayIndexOutOfBoundsException.
     */
    String[][] skillMessages = {
        {"\u7B49\u7EA7\u5347\u81F31\u7EA7\u62DB\u5F0F\u4EA7\u751F\u4E86\u53D8\u5316", "\u7B49\u7EA7\u5347\u81F32\u7EA7\u62DB\u5F0F\u4EA7\u751F\u4E86\u53D8\u5316", "\u5DF2\u5347\u81F3\u6700\u9AD8\u7B49\u7EA7"},
        {"\u7B49\u7EA7\u5347\u81F31\u7EA7\u653B\u51FB\u529B\u4EA7\u751F\u4E86\u53D8\u5316", "\u7B49\u7EA7\u5347\u81F32\u7EA7\u653B\u51FB\u529B\u4EA7\u751F\u4E86\u53D8\u5316", "\u5DF2\u5347\u81F3\u6700\u9AD8\u7B49\u7EA7"},
        {"\u7B49\u7EA7\u5347\u81F31\u7EA7\u7075\u672F\u4EA7\u751F\u4E86\u53D8\u5316", "\u5DF2\u5347\u81F3\u6700\u9AD8\u7B49\u7EA7"},
        {"\u7B49\u7EA7\u5347\u81F31\u7EA7\u7075\u529B\u4EA7\u751F\u4E86\u53D8\u5316", "\u7B49\u7EA7\u5347\u81F32\u7EA7\u7075\u529B\u4EA7\u751F\u4E86\u53D8\u5316", "\u5DF2\u5347\u81F3\u6700\u9AD8\u7B49\u7EA7"},
        {"\u7075\u9B42\u6570\u91CF\u4E0D\u591F\uFF0C\u8BF7\u8FDB\u5165\u5546\u57CE\u8D2D\u4E70\u3002"},
        {"\u8BB0\u5F55\u5C06\u88AB\u8986\u76D6\u662F\u5426\u7EE7\u7EED"},
        {"\u975E\u5E38\u62B1\u6B49\uFF01\u590D\u6D3B\u9053\u5177\u4E00\u6B21\u53EA\u80FD\u8D2D\u4E70\u4E00\u4E2A\uFF0C\u60A8\u5DF2\u62E5\u6709\u8BE5\u9053\u5177\uFF0C\u4E0D\u80FD\u518D\u6B21\u8D2D\u4E70\uFF01",
         "\u606D\u559C\u60A8\uFF01\u590D\u6D3B\u9053\u5177\u8D2D\u4E70\u6210\u529F\uFF0C\u6570\u91CF\u4E3A1\u3002",
         "\u606D\u559C\u60A8\uFF01\u9EC4\u9B42\u8D2D\u4E70\u6210\u529F\uFF0C\u6570\u91CF\u589E\u52A01000\u3002",
         "\u975E\u5E38\u62B1\u6B49\uFF01\u751F\u547D\u4E0A\u9650\u60A8\u5DF2\u8D2D\u4E70\u4E86\u4E09\u6B21\uFF0C\u4E0D\u80FD\u518D\u6B21\u8D2D\u4E70\u3002",
         "\u975E\u5E38\u62B1\u6B49\uFF01\u9B54\u6CD5\u4E0A\u9650\u60A8\u5DF2\u8D2D\u4E70\u4E86\u4E09\u6B21\uFF0C\u4E0D\u80FD\u518D\u6B21\u8D2D\u4E70\u3002",
         "\u975E\u5E38\u62B1\u6B49\uFF01\u80FD\u91CF\u4E0A\u9650\u60A8\u5DF2\u8D2D\u4E70\u4E86\u4E09\u6B21\uFF0C\u4E0D\u80FD\u518D\u6B21\u8D2D\u4E70\u3002",
         "\u606D\u559C\u60A8\uFF01\u751F\u547D\u4E0A\u9650\u8D2D\u4E70\u6210\u529F\uFF0C\u4E0A\u9650\u503C\u589E\u52A040\u3002\u8D2D\u4E70\u6B21\u6570\u8FD8\u5269",
         "\u606D\u559C\u60A8\uFF01\u9B54\u6CD5\u4E0A\u9650\u8D2D\u4E70\u6210\u529F\uFF0C\u4E0A\u9650\u503C\u589E\u52A024\u3002\u8D2D\u4E70\u6B21\u6570\u8FD8\u5269",
         "\u606D\u559C\u60A8\uFF01\u80FD\u91CF\u4E0A\u9650\u8D2D\u4E70\u6210\u529F\uFF0C\u4E0A\u9650\u503C\u589E\u52A024\u3002\u8D2D\u4E70\u6B21\u6570\u8FD8\u5269"},
        {"\u590D\u6D3B\u9053\u5177\u53EF\u65E0\u987B\u63A5\u5173\uFF0C\u7ACB\u5373\u590D\u6D3B\u3002\u662F\u5426\u9700\u8981\u8D2D\u4E70\uFF1F", "\u662F\u5426\u4F7F\u7528\u590D\u6D3B\u9053\u5177\uFF1F"},
        {"\u82E5\u7EE7\u7EED\u6E38\u620F\uFF0C\u53EA\u97005\u5143\u5373\u53EF\u5F00\u901A\u6240\u6709\u7CBE\u5F69\u7684\u6E38\u620F\u5185\u5BB9\u3002\u662F\u5426\u5F00\u901A\uFF1F",
         "\u606D\u559C\u60A8\uFF01\u5173\u5361\u8D2D\u4E70\u6210\u529F\u3002\u6240\u6709\u573A\u666F\u90FD\u5DF2\u6FC0\u6D3B\uFF0C\u8BF7\u7EE7\u7EED\u6E38\u620F\uFF01"}
    };

    String[] skillCategories = {"\u62DB\u5F0F", "\u653B\u51FB", "\u7075\u672F", "\u7075\u529B"};
    /**
     * Eight descriptions. Each \' inside is the ordinary Java escape for an apostrophe, so the
     * strings contain plain quote marks around the key digits '7', '4', '6' and '9'.
     */
    String[] itemDescriptions = {
        "\u7EA2\u8272\u9B42\uFF1A\u5F53\u5931\u53BBHP\u7684\u65F6\u5019\u5438\u98DF\u7EA2\u8272\u7684\u9B42\u53EF\u4EE5\u589E\u52A0\u5927\u91CF\u7684\u8840\u503C\u3002",
        "\u84DD\u8272\u9B42\uFF1A\u53EF\u4EE5\u589E\u52A0\u4EBA\u7269\u7684dp\u503C\uFF0C\u5F53dp\u503C\u84C4\u6EE1\u65F6\uFF0C\u53EF\u4EE5\u6309\'7\'\u53D8\u8EAB\uFF0C\u8FD9\u65F6\u4E3B\u89D2\u5728\u4E00\u5B9A\u7684\u65F6\u95F4\u5185\u653B\u51FB\u529B\u5C06\u4F1A\u5927\u5927\u7684\u52A0\u5F3A\u3002",
        "\u9EC4\u8272\u9B42\uFF1A\u5438\u98DF\u540E\u589E\u52A0\u4EBA\u7269\u7684\u7075\u9B42\u503C\uFF0C\u53EF\u4EE5\u7528\u6765\u5DE6\u8F6F\u952E\u5347\u7EA7\u5C5E\u6027\u3002",
        "\u7EA2\u8272\u788E\u7247\u80FD\u91CF\uFF1A\u6536\u96C6\u6EE1\u4E09\u4E2A\u7EA2\u8272\u788E\u7247\uFF0C\u53EF\u4EE5\u589E\u52A0HP\u6700\u5927\u4E0A\u9650\u503C\u3002",
        "\u84DD\u8272\u788E\u7247\u80FD\u91CF\uFF1A\u6536\u96C6\u6EE1\u4E09\u4E2A\u84DD\u8272\u788E\u7247\uFF0C\u53EF\u4EE5\u589E\u52A0MP\u6700\u5927\u4E0A\u9650\u503C\u3002",
        "\u7EFF\u8272\u788E\u7247\u80FD\u91CF\uFF1A\u6536\u96C6\u6EE1\u4E09\u4E2A\u7EFF\u8272\u788E\u7247\uFF0C\u53EF\u4EE5\u589E\u52A0DP\u6700\u5927\u4E0A\u9650\u503C\u3002",
        "\u77AC\u6B65\uFF1A\u8FDE\u7EED\u6309\u4E24\u4E0B\'4\'\u6216\'6\'\u4EBA\u7269\u53EF\u4EE5\u5FEB\u901F\u79FB\u52A8\u4E00\u6BB5\u8DDD\u79BB,\u540C\u65F6\u53EF\u4EE5\u7528\u6765\u653B\u51FB\u654C\u4EBA\uFF0C\u4F46\u662F\u4F1A\u51CF\u5C11\u4E00\u5B9Amp\u503C\u3002",
        "\u7075\u672F\uFF1A\u6309\'9\'\u4EBA\u7269\u53EF\u4EE5\u91CA\u653E\u7075\u672F,\u540C\u65F6\u5728\u53F3\u8F6F\u952E\u4E2D\u53EF\u4EE5\u5347\u7EA7\u7075\u672F\u7684\u62DB\u5F0F\u5F88\u653B\u51FB\u529B\uFF0C\u7075\u672F\u53EF\u4EE5\u653B\u51FB\u654C\u4EBA\u5E76\u4E14\u53EF\u4EE5\u501F\u52A9\u7075\u672F\u4F7F\u4EBA\u7269\u8DF3\u5230\u66F4\u9AD8\u7684\u5730\u65B9\u3002"
    };

    /**
     * Filled once, while the interface initializes, by the helper below. Fields initialize in
     * declaration order, and the helper reads no other field, so moving this line does not change
     * its value.
     */
    short[] spriteCoordinates = createSpriteCoordinates();
    /**
     * Values come in (x, y) pairs, so the length must stay even. There are three runs. First, x
     * stays 608 while y holds at 222 for nine pairs and then falls by one per pair to 208. Next, y
     * stays 48 while x rises by 2 from 490 to 774. Last, x stays 657 while y climbs from 208 to
     * 223, stepping by two from 210 to 212 and from 217 to 219, then holds at 223.
     */
    short[] tileIndices = {
        608, 222, 608, 222, 608, 222, 608, 222, 608, 222, 608, 222, 608, 222, 608, 222, 608, 222, 608, 221,
        608, 220, 608, 219, 608, 218, 608, 217, 608, 216, 608, 215, 608, 214, 608, 213, 608, 212, 608, 211, 608,
        210, 608, 209, 608, 208, 490, 48, 492, 48, 494, 48, 496, 48, 498, 48, 500, 48, 502, 48, 504, 48, 506, 48,
        508, 48, 510, 48, 512, 48, 514, 48, 516, 48, 518, 48, 520, 48, 522, 48, 524, 48, 526, 48, 528, 48, 530, 48,
        532, 48, 534, 48, 536, 48, 538, 48, 540, 48, 542, 48, 544, 48, 546, 48, 548, 48, 550, 48, 552, 48, 554, 48,
        556, 48, 558, 48, 560, 48, 562, 48, 564, 48, 566, 48, 568, 48, 570, 48, 572, 48, 574, 48, 576, 48, 578, 48,
        580, 48, 582, 48, 584, 48, 586, 48, 588, 48, 590, 48, 592, 48, 594, 48, 596, 48, 598, 48, 600, 48, 602, 48,
        604, 48, 606, 48, 608, 48, 610, 48, 612, 48, 614, 48, 616, 48, 618, 48, 620, 48, 622, 48, 624, 48, 626, 48,
        628, 48, 630, 48, 632, 48, 634, 48, 636, 48, 638, 48, 640, 48, 642, 48, 644, 48, 646, 48, 648, 48, 650, 48,
        652, 48, 654, 48, 656, 48, 658, 48, 660, 48, 662, 48, 664, 48, 666, 48, 668, 48, 670, 48, 672, 48, 674, 48,
        676, 48, 678, 48, 680, 48, 682, 48, 684, 48, 686, 48, 688, 48, 690, 48, 692, 48, 694, 48, 696, 48, 698, 48,
        700, 48, 702, 48, 704, 48, 706, 48, 708, 48, 710, 48, 712, 48, 714, 48, 716, 48, 718, 48, 720, 48, 722, 48,
        724, 48, 726, 48, 728, 48, 730, 48, 732, 48, 734, 48, 736, 48, 738, 48, 740, 48, 742, 48, 744, 48, 746, 48,
        748, 48, 750, 48, 752, 48, 754, 48, 756, 48, 758, 48, 760, 48, 762, 48, 764, 48, 766, 48, 768, 48, 770, 48,
        772, 48, 774, 48, 657, 208, 657, 208, 657, 209, 657, 210, 657, 212, 657, 213, 657, 214, 657, 215, 657, 216,
        657, 217, 657, 219, 657, 220, 657, 221, 657, 222, 657, 223, 657, 223, 657, 223, 657, 223, 657, 223, 657,
        223, 657, 223, 657, 223, 657, 223, 657, 223, 657, 223
    };

    /**
     * 21 values forming seven (x, y, n) triples, with n counting 0 to 6. Its last point, (168,
     * 371), is the first point of lookupTableA. That table's last point, (70, 372), opens
     * posTableB, whose last point, (110, 416), is this table's first. The three tables therefore
     * join end to end into one closed loop.
     */
    short[] posTableA = createPosTableA();
    /**
     * Same triple layout as posTableA. Here n runs 7, 8, 9, 10, 9, 8, 7, peaking at 10 on the
     * fourth point, (120, 368).
     */
    short[] lookupTableA = {168,371,7,   151,369,8,   135,367,9,   120,368,10,  110,370,9,   92,370,8,   70,372,7};

    /**
     * Its n values run 7, 5, 4, 3, 2, 1, 0, so the loop returns to n = 0 where posTableA starts.
     */
    short[] posTableB = createPosTableB();
    /**
     * Six (a, b) pairs. The first values rise by exactly 26 each step (23, 49, 75, 101, 127, 153),
     * so pair i has a = 23 + 26 × i; for example, i = 3 gives 101. The second values vary between
     * 154 and 175 with no such rule.
     */
    short[] offsetPairs = {23,162,49,175,75,154,101,173,127,159,153,160};
    /**
     * A jagged table: row 0 has three values and row 1 has two, so scoreTables[1][2] throws. All
     * five values stay below 32767, the short maximum.
     */
    short[][] scoreTables = createScoreTables();
    /**
     * 19 strictly rising values from 0 to 44. Every first value of eventCodes (9, 24, 35, 36, 44)
     * appears here.
     */
    byte[] flagTable = createFlagTable();
    /**
     * Five (code, n) pairs: (9, 2), (24, 3), (35, 4), (36, 5) and (44, 6). The second values count
     * up by one, so pair i holds i + 2.
     */
    byte[] eventCodes = {9,2,24,3,35,4,36,5,44,6};

    // 部分数组的初始化方法

    static short[] createSpriteCoordinates() {
        // Builds a new array on every call; the field keeps the one built during initialization.
        // Values are (x, y) pairs in four runs. First, x is 464 with y holding at 223 and then
        // falling by one to 211. Next, x is 400 with y falling by 2 from 145 to 49, then two pairs
        // at 48. Then y is 48 with x rising by 2 from 401 to 659. Last, x is 512 with y rising
        // from 211 to 222 and holding there.
        return new short[]{464, 223, 464, 223, 464, 223, 464, 223, 464, 223, 464, 223, 464, 223, 464, 223, 464, 223,
                464, 223, 464, 223, 464, 222, 464, 221, 464, 220, 464, 219, 464, 218, 464, 217, 464, 216, 464, 215, 464,
                214, 464, 213, 464, 212, 464, 211, 400, 145, 400, 143, 400, 141, 400, 139, 400, 137, 400, 135, 400, 133,
                400, 131, 400, 129, 400, 127, 400, 125, 400, 123, 400, 121, 400, 119, 400, 117, 400, 115, 400, 113, 400,
                111, 400, 109, 400, 107, 400, 105, 400, 103, 400, 101, 400, 99, 400, 97, 400, 95, 400, 93, 400, 91, 400,
                89, 400, 87, 400, 85, 400, 83, 400, 81, 400, 79, 400, 77, 400, 75, 400, 73, 400, 71, 400, 69, 400, 67,
                400, 65, 400, 63, 400, 61, 400, 59, 400, 57, 400, 55, 400, 53, 400, 51, 400, 49, 400, 48, 400, 48, 401,
                48, 403, 48, 405, 48, 407, 48, 409, 48, 411, 48, 413, 48, 415, 48, 417, 48, 419, 48, 421, 48, 423, 48,
                425, 48, 427, 48, 429, 48, 431, 48, 433, 48, 435, 48, 437, 48, 439, 48, 441, 48, 443, 48, 445, 48, 447,
                48, 449, 48, 451, 48, 453, 48, 455, 48, 457, 48, 459, 48, 461, 48, 463, 48, 465, 48, 467, 48, 469, 48,
                471, 48, 473, 48, 475, 48, 477, 48, 479, 48, 481, 48, 483, 48, 485, 48, 487, 48, 489, 48, 491, 48, 493,
                48, 495, 48, 497, 48, 499, 48, 501, 48, 503, 48, 505, 48, 507, 48, 509, 48, 511, 48, 513, 48, 515, 48,
                517, 48, 519, 48, 521, 48, 523, 48, 525, 48, 527, 48, 529, 48, 531, 48, 533, 48, 535, 48, 537, 48, 539,
                48, 541, 48, 543, 48, 545, 48, 547, 48, 549, 48, 551, 48, 553, 48, 555, 48, 557, 48, 559, 48, 561, 48,
                563, 48, 565, 48, 567, 48, 569, 48, 571, 48, 573, 48, 575, 48, 577, 48, 579, 48, 581, 48, 583, 48, 585,
                48, 587, 48, 589, 48, 591, 48, 593, 48, 595, 48, 597, 48, 599, 48, 601, 48, 603, 48, 605, 48, 607, 48,
                609, 48, 611, 48, 613, 48, 615, 48, 617, 48, 619, 48, 621, 48, 623, 48, 625, 48, 627, 48, 629, 48, 631,
                48, 633, 48, 635, 48, 637, 48, 639, 48, 641, 48, 643, 48, 645, 48, 647, 48, 649, 48, 651, 48, 653, 48,
                655, 48, 657, 48, 659, 48, 512, 211, 512, 212, 512, 213, 512, 214, 512, 215, 512, 216, 512, 217, 512,
                218, 512, 219, 512, 220, 512, 221, 512, 222, 512, 222, 512, 222, 512, 222, 512, 222, 512, 222, 512, 222,
                512, 222, 512, 222};
    }

    /**
     * Fills a new 21-slot array by indexed stores instead of an initializer list. A new short[]
     * starts as all zeros, and every slot is written here, so none keeps that default. Slots 2, 5,
     * 8 and so on up to 20 hold the count 0 to 6.
     */
    static short[] createPosTableA() {
        short[] a = new short[21];
        a[0]=110;a[1]=416;a[2]=0;
        a[3]=155;a[4]=414;a[5]=1;
        a[6]=174;a[7]=411;a[8]=2;
        a[9]=192;a[10]=406;a[11]=3;
        a[12]=208;a[13]=392;a[14]=4;
        a[15]=189;a[16]=377;a[17]=5;
        a[18]=168;a[19]=371;a[20]=6;
        return a;
    }

    /**
     * Builds the third part of the loop. Its first point, a[0] and a[1], must stay equal to the
     * last point of lookupTableA, and its last point, a[18] and a[19], must stay equal to
     * posTableA's first point; otherwise the three tables no longer join.
     */
    static short[] createPosTableB() {
        short[] a = new short[21];
        a[0]=70;a[1]=372;a[2]=7;
        a[3]=51;a[4]=378;a[5]=5;
        a[6]=32;a[7]=392;a[8]=4;
        a[9]=56;a[10]=408;a[11]=3;
        a[12]=75;a[13]=413;a[14]=2;
        a[15]=90;a[16]=414;a[17]=1;
        a[18]=110;a[19]=416;a[20]=0;
        return a;
    }

    static short[][] createScoreTables() {
        // new short[2][] creates only the outer array. Both rows stay null until the assignments
        // below, so reading a row before them would throw NullPointerException.
        short[][] a = new short[2][];
        a[0] = new short[3];
        a[0][0]=7632;a[0][1]=18192;a[0][2]=20592;
        a[1] = new short[2];
        a[1][0]=4474;a[1][1]=2693;
        return a;
    }

    /**
     * Writes all 19 slots of a fresh byte array in rising order. Every value must stay within
     * -128..127 to compile without a cast.
     */
    static byte[] createFlagTable() {
        byte[] a = new byte[19];
        a[0]=0;a[1]=3;a[2]=5;a[3]=8;a[4]=9;a[5]=11;
        a[6]=16;a[7]=19;a[8]=22;a[9]=24;a[10]=28;a[11]=33;
        a[12]=34;a[13]=35;a[14]=36;a[15]=37;a[16]=38;a[17]=41;a[18]=44;
        return a;
    }
}
