/*
 * Holds the game's fixed data as array constants on one interface: numeric tables that map indices
 * to lists of sheet numbers, flat records packed in groups of two, three or five values, and
 * string tables for dialogue, key hints, credits, tips, shop messages and item descriptions.
 * Interface fields are implicitly public, static and final, so no table reference can be
 * reassigned, but any code can still change the elements, and every class that reads them shares
 * that one copy. The tables are filled when the interface is initialized, with no calls needed
 * first. Some tables must stay in step: the row lengths of speakers and talk, the shared end
 * points of dva, fal and na, and the first values of regionLevels, which also appear in
 * saveRegions.
 */
package com.quavara.demon;

/**
 * 游戏数据表接口 - 包含游戏配置数据
 */
public interface GameDataTables {

    /**
     * Seventy-one entries. Index 0 holds 0 and index 1 holds 5; from index 2 on, each entry is 5
     * more than the one before, so entry n equals 5n + 5 for n of 2 or more. For example, index 2
     * gives 15, index 10 gives 55 and index 70 gives 355. The largest value is far below the short
     * limit of 32767.
     */
    public static short[] exp = {
        0, (short) 5, (short) 15, (short) 20, (short) 25, (short) 30, (short) 35, (short) 40, (short) 45, (short) 50, (short) 55, (short) 60, (short) 65, (short) 70, (short) 75, (short) 80, (short) 85, (short) 90, (short) 95, (short) 100, (short) 105, (short) 110, (short) 115, (short) 120, (short) 125, (short) 130, (short) 135, (short) 140, (short) 145, (short) 150, (short) 155, (short) 160, (short) 165, (short) 170, (short) 175, (short) 180, (short) 185, (short) 190, (short) 195, (short) 200, (short) 205, (short) 210, (short) 215, (short) 220, (short) 225, (short) 230, (short) 235, (short) 240, (short) 245, (short) 250, (short) 255, (short) 260, (short) 265, (short) 270, (short) 275, (short) 280, (short) 285, (short) 290, (short) 295, (short) 300, (short) 305, (short) 310, (short) 315, (short) 320, (short) 325, (short) 330, (short) 335, (short) 340, (short) 345, (short) 350, (short) 355
    };

    /**
     * Three entries, the same count as baseCosts and statCosts. The (byte) casts wrap any literal
     * above 127 without an error: (byte) 200 would be stored as -56.
     */
    public static byte[] base = {
        (byte) 30, (byte) 20, (byte) 20
    };

    /**
     * Nine rows that together hold the numbers 0 to 15, each exactly once and in ascending order.
     * Rows 0 to 6 hold one number each, equal to the row index. Row 7 holds the six numbers 7 to
     * 12, and row 8 holds 13 to 15.
     */
    public static byte[][] enemySheets = {
        {0}, {1}, {2}, {3}, {4}, {5}, {6}, {7, 8, 9, 10, 11, 12}, {13, 14, 15}
    };

    /**
     * Thirty-seven rows that cover the numbers 0 to 43, but a row index cannot be taken as its
     * first value. Rows 4 and 5 hold 6 and 5, in that order. The number 27 fills rows 22, 23 and
     * 24. Row 9 adds 15 to 10 and 11, row 20 pairs 25 with 43, and row 31 pairs 35 with 38.
     */
    public static byte[][] trapSheets = {
        {0}, {1, 2}, {3}, {4}, {6}, {5}, {7}, {8}, {9}, {10, 11, 15}, {12, 13}, {14}, {16}, {17}, {18}, {19}, {20}, {21}, {22}, {23, 24}, {25, 43}, {26}, {27}, {27}, {27}, {28}, {29}, {30}, {31, 32}, {33}, {34}, {35, 38}, {36}, {37}, {39}, {40}, {41, 42}
    };

    /**
     * Ten rows that hold each number from 0 to 17 exactly once, though not in order. Row 0 is {0,
     * 17}, row 2 is {2, 3, 8}, and row 5 is {7, 9, 12}. Inserting a row therefore shifts the index
     * of every later row, and the contents give no way to detect that shift.
     */
    public static byte[][] effectSheets = {
        {0, 17}, {1}, {2, 3, 8}, {4}, {5, 6}, {7, 9, 12}, {10, 11}, {13}, {14}, {15, 16}
    };

    /**
     * Six single-entry rows in which row i holds i, so for this table the index and the value are
     * the same number.
     */
    public static byte[][] bulletSheets = {
        {0}, {1}, {2}, {3}, {4}, {5}
    };

    /**
     * A flat byte array, unlike the other sheet tables, which are arrays of rows. Entry i equals i
     * for 0 to 4.
     */
    public static byte[] backSheets = {
        (byte) 0, (byte) 1, (byte) 2, (byte) 3, (byte) 4
    };

    /**
     * Five byte values: 50, 60, 50, 70 and 10. They are cast like base, so a value above 127 would
     * wrap to a negative number without any error.
     */
    public static byte[] things = {
        (byte) 50, (byte) 60, (byte) 50, (byte) 70, (byte) 10
    };

    /**
     * A ragged table of four rows whose lengths are 2, 3, 2 and 3. There are no casts, so each
     * literal must fit a byte (-128 to 127) or the initializer fails to compile. The cast tables
     * such as base behave differently and wrap out-of-range values without an error.
     */
    public static byte[][] weights = {
        {50, 100}, {30, 70, 50}, {70, 35}, {80, 70, 70}
    };

    /**
     * Max-stat growth of one shop purchase step, times four: +40 HP, +24 MP, +24 energy as the shop
     * text (intro) says.
     */
    public static byte[] baseCosts = {10, 6, 6};

    /**
     * Three short values in the same index order as base and baseCosts. Entry 0 is zero, unlike
     * the entries at the same index in those two tables.
     */
    public static short[] statCosts = {
        (short) 0, (short) 30, (short) 4
    };

    /**
     * Four values in strictly ascending order: 800, 1500, 2600 and 3000. The gaps between them are
     * 700, 1100 and 400. Any value added here must keep the ascending order for that property to
     * hold.
     */
    public static short[] thresholds = {
        (short) 800, (short) 1500, (short) 2600, (short) 3000
    };

    /**
     * Four rows with 24, 11, 6 and 18 entries. Rows 0 to 2 have the same lengths as talk rows 0 to
     * 2. Every value is 0, 1 or 2, the same range as the indices of the three-entry names table.
     * Rows 2 and 3 never contain 1.
     */
    public static byte[][] speakers = {
        {0, 1, 1, 0, 0, 1, 0, 1, 0, 2, 2, 1, 0, 2, 1, 0, 2, 0, 2, 2, 0, 2, 2, 0},
        {0, 1, 0, 1, 1, 0, 0, 1, 1, 0, 0},
        {0, 2, 2, 2, 0, 0},
        {2, 2, 2, 0, 0, 2, 2, 2, 0, 2, 2, 0, 2, 2, 0, 0, 0, 0}
    };

    /**
     * Five byte values. The last one, 127, is the largest value a byte can hold. Raising it to 128
     * under the (byte) cast would store -128 instead.
     */
    public static byte[] fla = {
        (byte) 50, (byte) 50, (byte) 50, (byte) 100, (byte) 127
    };

    /**
     * Two short values, 95 and 120.
     */
    public static short[] ran = {
        (short) 95, (short) 120
    };

    /**
     * Six byte values that never increase from one to the next: 50, then three 20s, then two 5s.
     */
    public static byte[] pickupValues = {
        (byte) 50, (byte) 20, (byte) 20, (byte) 20, (byte) 5, (byte) 5
    };

    /**
     * 角色名称表
     */
    public static String[] names = {
        "\u83ca\u4e38\u6a31",
        "\u83ca\u4e38\u67ab",
        "\u7f57\u5239\u7075"
    };

    /**
     * 游戏对话表
     */
    public static String[][] talk = {
        {
            "\u5c0f\u9b3c\uff0c\u8fd1\u671f\u7684\u4fee\u884c\u7ec3\u7684\u600e\u4e48\u6837|\u4e86\uff1f",
            "\u8001\u59d0\uff0c\u4f60\u6765\u7684\u6b63\u597d\uff0c\u6211\u6b63\u60f3\u627e|\u4f60\u5207\u78cb\u5207\u78cb\uff01\u770b\u770b\u6211\u63a7\u5236\u7075\u9b42",
            "\u7684\u80fd\u529b\u6709\u6240\u957f\u8fdb\u6ca1\u6709\u3002",
            "\u6765\u7684\u65e9\u8fd8\u4e0d\u5982\u6765\u7684\u5de7\uff0c\u770b\u6765\u4e0d|\u9700\u8981\u6211\u52a8\u624b\u4e86\uff0c\u6709\u4e1c\u897f\u6765\u627e\u4f60",
            "\u4e86\u3002",
            "\u54ce\u2026\u2026\u8fd9\u79cd\u5c0f\u6742\u788e\uff0c\u4f60\u770b\u597d\u4e86|\uff01",
            "\u5443\u2026\u600e\u4e48\u56de\u4e8b\uff0c\u6211\u7684\u5934\u2026\uff01",
            "\u554a\uff01\u8001\u59d0\uff01\u4f60\u600e\u4e48\u4e86\uff01",
            "\u5feb\u9000\u540e\uff01\u6211\u611f\u5e94\u5230\u4e00\u9635\u5f3a\u70c8\u7684|\u6076\u7075\u6c14\u606f\u5728\u903c\u8fd1\uff01",
            "\u54c8\u54c8\u54c8\u54c8\uff01\u83ca\u4e38\u6a31\uff0c\u4f60\u8fd8\u662f\u8001|\u6837\u5b50\u4e48\u3002\u600e\u4e48\u6837\uff0c\u591a\u5e74\u4e0d\u89c1\uff0c",
            "\u662f\u4e0d\u662f\u5f88\u60f3\u5ff5\u6211\uff1f",
            "\u8001\u59d0\uff0c\u5979\u2026\u5979\u662f\u8c01\uff1f",
            "\u7f57\u5239\u7075\uff01\u6ca1\u60f3\u5230\uff0c\u6ca1\u60f3\u5230\u4f60\u771f|\u7684\u8f6c\u5316\u6210\u4e86\u6076\u7075\uff01",
            "\u54c8\u54c8\uff0c\u662f\u4e0d\u662f\u611f\u89c9\u5230\u6211\u7684\u7075\u9b42|\u80fd\u529b\u53c8\u66f4\u52a0\u5f3a\u5927\u4e86\uff1f",
            "\u54fc\uff01\u8ba9\u6211\u6765\u770b\u770b\u4f60\u6709\u591a\u5389\u5bb3\uff01|\u4f60\u8fd9\u9b54\u5934\uff01",
            "\u554a\uff01\uff01\u4e0d\u8981\uff01\u67ab\uff01\u522b\u8fc7\u53bb\uff01",
            "\u4f60\u8fd9\u5c0f\u9b3c\uff01\u83ca\u4e38\u6a31\uff0c\u4ed6\u662f\u4f60\u5f1f|\u5f1f\u4e48\uff1f\u54c8\u54c8\uff0c\u771f\u662f\u4e0d\u81ea\u91cf\u529b\u3002",
            "\u4f60\u5feb\u653e\u4e86\u4ed6\uff01\uff01\uff01",
            "\u8981\u6211\u653e\u4e86\u4ed6\uff1f\u54c8\u54c8\u54c8\u54c8\u2026\u90a3\u4f60|\u8003\u8651\u597d\u4e86\u6ca1\uff1f\u6211\u8981\u7684\u4e1c\u897f\u51c6\u5907",
            "\u597d\u4e86\u4e48\uff1f",
            "\u6211\u7edd\u5bf9\u4e0d\u4f1a\u628a\u6211\u7684\u7075\u9b42\u80fd\u529b\u4f20|\u8f93\u7ed9\u4f60\uff0c\u4f60\u522b\u505a\u68a6\u4e86\u3002",
            "\u90a3\u771f\u662f\u62b1\u6b49\u4e86\uff0c\u7b49\u4f60\u8003\u8651\u597d\u4e86|\u5c31\u6765\u6076\u7075\u4e4b\u5854\u627e\u4f60\u4eb2\u7231\u7684\u5f1f\u5f1f",
            "\u5427\uff0c\u54c8\u54c8\u54c8\u54c8\u2026",
            "\u554a\uff01\uff01\u67ab\uff01\uff01\uff01\uff01\u7f57\u5239\u7075\uff01\uff01|\u53ef\u6076\uff01\uff01\u6211\u5fc5\u987b\u627e\u5230\u4ed6\u4eec\uff01"
        },
        {
            "\u67ab\uff01\uff01\uff01\uff01",
            "\u79bb\u6211\u8fdc\u70b9\uff01\uff01",
            "\u67ab\u2026\u4f60\u2026\u600e\u4e48\u2026\u8fd9\u662f\u600e\u4e48\u56de\u4e8b|\uff01",
            "\u5feb\u8d70\u5f00\uff01\u522b\u8fc7\u6765\uff01\u522b\u7ba1\u6211\uff01\u6211|\u4f1a\u60f3\u529e\u6cd5\u6446\u8131\u8fd9\u8be5\u6b7b\u7981\u672f\uff01\u4f60",
            "\u5feb\u53bb\u627e\u90a3\u5973\u9b54\u5934\u3002",
            "\u8fd9\u7981\u672f\u2026\u4e0d\uff01\u6211\u4e00\u5b9a\u8981\u6551\u4f60\u51fa|\u6765\uff01\u6211\u53ea\u6709\u4f60\u4e00\u4e2a\u5f1f\u5f1f\uff01\u6211\u4e0d",
            "\u53ef\u80fd\u773c\u7741\u7741\u7684\u770b\u7740\u2026",
            "\u554a\u2026\u554a\u2026\uff01\uff01\uff01",
            "\u554a!!!!",
            "\u67ab\uff01\uff01\uff01",
            "\u7f57\u5239\u7075\uff01\uff01\u6211\u7edd\u5bf9\u4e0d\u4f1a\u9976\u6055\u4f60|\uff01\uff01\u7edd\u5bf9\uff01\uff01\uff01\uff01\uff01"
        },
        {
            "\u67ab\u2026\uff01\uff01\u67ab\u2026\u4e3a\u4ec0\u4e48\u2026\u4e3a\u4ec0\u4e48|\u2026\u7f57\u5239\u7075\uff01\uff01\uff01\uff01",
            "\u600e\u4e48\u6837\uff0c\u4eb2\u624b\u6253\u4f24\u5f1f\u5f1f\u7684\u611f\u89c9|\u662f\u4e0d\u662f\u5f88\u72ec\u7279\u5f88\u8ba9\u4eba\u6000\u5ff5\u554a\uff1f",
            "\u54c8\u54c8\u54c8\u54c8\u2026\u5982\u679c\u4e0d\u60f3\u66ff\u4f60\u5f1f\u5f1f|\u6700\u540e\u6536\u5c38\u7684\u8bdd\u5c31\u8003\u8651\u597d\u6765\u5854\u9876",
            "\u627e\u6211\u5427\uff0c\u8bb0\u4f4f\uff0c\u8fd9\u662f\u4f60\u6700\u540e\u7684|\u673a\u4f1a\uff01\u54c8\u54c8\u54c8\u54c8\u54c8\u54c8\u2026",
            "\u7f57\u5239\u7075\uff0c\u6211\u4e00\u5b9a\u4e0d\u4f1a\u653e\u8fc7\u4f60\u7684|\u3002\u67ab\uff0c\u4f60\u4e00\u5b9a\u8981\u575a\u6301\u4f4f\uff0c\u7b49\u6211",
            "\uff01"
        },
        {
            "\u7ec8\u4e8e\u6765\u4e86\uff0c\u6211\u7b49\u4f60\u5f88\u4e45\u4e86\u83ca\u4e38|\u6a31\uff0c\u4f60\u5f1f\u5f1f\u90fd\u5df2\u7ecf\u60f3\u660e\u767d\u52a0\u5165",
            "\u6211\u4eec\u4e86\uff0c\u4f60\u8fd9\u4e2a\u505a\u59d0\u59d0\u7684\u662f\u5426|\u89c9\u7684\u81ea\u5df1\u592a\u56fa\u6267\u4e86\uff1f\u4f60\u5e94\u8be5\u77e5",
            "\u9053\u6211\u8981\u4ec0\u4e48\u4e1c\u897f\u5427\uff1f",
            "\u67ab\u662f\u4e0d\u53ef\u80fd\u4f1a\u8ddf\u4f60\u4eec\u540c\u6d41\u5408\u6c61|\u7684\uff01\uff01\u6211\u4eca\u5929\u8981\u628a\u6211\u5f1f\u5f1f\u5e26\u8d70",
            "\uff0c\u800c\u4e14\u6211\u8981\u8ba9\u4f60\u5728\u7075\u9b42\u5854\u9876\u5f7b|\u5e95\u6d88\u5931\u3002",
            "\u54c8\u54c8\u54c8\u54c8\uff0c\u770b\u770b\uff0c\u53eb\u7684\u591a\u4eb2\u70ed|\u3002\u4f60\u5f53\u6211\u8fd8\u662f\u8ddf\u4f60\u4e00\u6837\u5e73\u51e1\u7684",
            "\u7075\u9b42\u63a7\u5236\u8005\u4e48\uff1f\u6211\u5df2\u7ecf\u662f\u4e0d\u673d|\u7684\u4e86\u3002\u54c8\u54c8\uff01\uff01\u4e0d\u4fe1\u4f60\u53ef\u4ee5\u8bd5",
            "\u8bd5\uff01",
            "\u90a3\u6211\u5c31\u8ba9\u4f60\u770b\u770b\u63a7\u5236\u7075\u9b42\u80fd\u529b|\u7684\u771f\u6b63\u529b\u91cf\uff01\uff01\uff01\uff01\uff01\uff01",
            "\u5475\u5475\uff0c\u4f60\u4ee5\u4e3a\u8fd9\u6837\u5c31\u628a\u6211\u6253\u8d25|\u4e86\u5417\uff1f\u771f\u662f\u592a\u2026\u592a\u53ef\u7b11\u4e86\uff01\u54c8",
            "\u54c8\u54c8\u54c8\u54c8\u54c8\uff01\uff01\uff01",
            "\u6211\u5f1f\u5f1f\u5728\u54ea\u91cc\uff1f\uff1f\u6211\u5f1f\u5f1f\u5230\u5e95|\u5728\u54ea\uff01\uff01",
            "\u4f60\u5f1f\u5f1f\uff1f\u54c8\u54c8\u54c8\u54c8\u2026\u2026\u4f60\u522b\u518d|\u60f3\u627e\u5230\u4f60\u5f1f\u5f1f\u4e86\uff0c\u6211\u5df2\u7ecf\u628a\u4ed6",
            "\u9001\u53bb\u7075\u9b42\u7a7a\u95f4\u4e86\uff0c\u54c8\u54c8\u54c8\u54c8\uff01",
            "\u53ef\u6076\uff01\uff01\u4f60\u8fd9\u9b54\u5934\uff01\uff01\u53bb\u6b7b\u5427|\uff01\uff01",
            "\u67ab\uff0c\u4f60\u7b49\u6211\uff0c\u59d0\u59d0\u4e00\u5b9a\u4f1a\u628a\u4f60|\u6551\u51fa\u6765\u7684\uff01\u4f60\u4e00\u5b9a\u575a\u6301\u4e0b\u53bb\uff01",
            ""
        }
    };

    /**
     * 按键提示文字表
     */
    public static String[] keys = {
        "2:\u8df3\u8dc3",
        "8\uff1a\u4e0b\u8e72",
        "4\uff1a\u5de6\u79fb",
        "6\uff1a\u53f3\u79fb",
        "5\uff1a\u786e\u5b9a\uff0c\u653b\u51fb",
        "1\uff0c3\uff1a\u659c\u8df3",
        "66,44\uff1a\u77ac\u79fb",
        "9\uff1a\u7075\u672f",
        "\u5de6\u8f6f\u952e\uff1a\u5347\u7ea7\u83dc\u5355",
        "\u53f3\u8f6f\u952e\uff1a\u7cfb\u7edf\u83dc\u5355"
    };

    /**
     * 版权文字表
     */
    public static String[] credits = {
        "\u6076\u7075\u6765\u88ad",
        "",
        "\u7248\u672c\u53f7:1.00\u7248",
        "",
        "",
        "\u8fd0\u8425\u5546",
        "",
        "示例甲方",
        "网络公司",
        "",
        "",
        "\u5ba2\u670d\u7535\u8bdd",
        "4000000000",
        "",
        "",
        "\u63d0\u4f9b\u5546",
        "",
        "示例乙方",
        "网络公司",
        "DemoStudio",
        "www.studio.example",
        "",
        "",
        "\u603b\u7ecf\u7406",
        "赵一",
        "",
        "\u7279\u522b\u652f\u6301",
        "钱二",
        "孙三",
        "",
        "\u9879\u76ee\u76d1\u5236",
        "李四",
        "",
        "\u4e3b\u7b56\u5212",
        "周五",
        "",
        "\u4e3b\u7f8e",
        "吴六",
        "",
        "\u7f8e\u672f",
        "郑七",
        "冯八",
        "",
        "\u7a0b\u5e8f",
        "褚九",
        "卫十",
        "",
        "\u5546\u52a1\u4ee3\u8868",
        "韩十一",
        "",
        "",
        "\u73a9\u5bb6\u4ea4\u6d41\u7fa4",
        "10000000"
    };

    /**
     * 游戏提示表
     */
    public static String[] thing = {
        "\u6e38\u620f\u4e2d\u6253\u5f00\u5de6\u8f6f\u952e\u8fdb\u884c\u6280\u80fd\u5347\u7ea7",
        "\u9ec4\u8272\u9b42\u7528\u6765\u5347\u7ea7\u6280\u80fd\u62db\u5f0f\u548c\u653b\u51fb",
        "\u84dd\u8272\u9b42\u53ef\u7528\u6765\u53d8\u8eab",
        "\u7ea2\u8272\u9b42\u53ef\u4ee5\u589e\u52a0\u8840\u91cf",
        "\u5b66\u4f1a\u7075\u672f\u540e\u63099\u53ef\u65bd\u653e",
        "\u7075\u672f\u5347\u7ea7\u4f1a\u4ea7\u751f\u53d8\u5316",
        "\u5b66\u5230\u77ac\u79fb\u540e\u630944\u300166\u8fdb\u884c\u77ac\u79fb",
        "\u4eba\u7269\u53d8\u8eab\u540e\u4f1a\u65bd\u653e\u8d85\u70ab\u7684\u7279\u6548",
        "\u6e38\u620f\u4e2d\u7684\u5b9d\u7bb1\u4e00\u5b9a\u8981\u6253\u5f00",
        "\u5bfb\u627e\u9690\u85cf\u7684\u5899\u58c1\uff0c\u4f1a\u6709\u610f\u60f3\u4e0d\u5230\u7684\u5b9d\u7269"
    };

    /**
     * 升级与购买消息表
     */
    public static String[][] BUY = {
        {
            "\u7b49\u7ea7\u5347\u81f31\u7ea7\u62db\u5f0f\u4ea7\u751f\u4e86\u53d8\u5316",
            "\u7b49\u7ea7\u5347\u81f32\u7ea7\u62db\u5f0f\u4ea7\u751f\u4e86\u53d8\u5316",
            "\u5df2\u5347\u81f3\u6700\u9ad8\u7b49\u7ea7"
        },
        {
            "\u7b49\u7ea7\u5347\u81f31\u7ea7\u653b\u51fb\u529b\u4ea7\u751f\u4e86\u53d8\u5316",
            "\u7b49\u7ea7\u5347\u81f32\u7ea7\u653b\u51fb\u529b\u4ea7\u751f\u4e86\u53d8\u5316",
            "\u5df2\u5347\u81f3\u6700\u9ad8\u7b49\u7ea7"
        },
        {
            "\u7b49\u7ea7\u5347\u81f31\u7ea7\u7075\u672f\u4ea7\u751f\u4e86\u53d8\u5316",
            "\u5df2\u5347\u81f3\u6700\u9ad8\u7b49\u7ea7"
        },
        {
            "\u7b49\u7ea7\u5347\u81f31\u7ea7\u7075\u529b\u4ea7\u751f\u4e86\u53d8\u5316",
            "\u7b49\u7ea7\u5347\u81f32\u7ea7\u7075\u529b\u4ea7\u751f\u4e86\u53d8\u5316",
            "\u5df2\u5347\u81f3\u6700\u9ad8\u7b49\u7ea7"
        },
        {
            "\u7075\u9b42\u6570\u91cf\u4e0d\u591f\uff0c\u8bf7\u8fdb\u5165\u5546\u57ce\u8d2d\u4e70\u3002"
        },
        {
            "\u8bb0\u5f55\u5c06\u88ab\u8986\u76d6\u662f\u5426\u7ee7\u7eed"
        },
        {
            "\u975e\u5e38\u62b1\u6b49\uff01\u590d\u6d3b\u9053\u5177\u4e00\u6b21\u53ea\u80fd\u8d2d\u4e70\u4e00\u4e2a\uff0c\u60a8\u5df2\u62e5\u6709\u8be5\u9053\u5177\uff0c\u4e0d\u80fd\u518d\u6b21\u8d2d\u4e70\uff01",
            "\u606d\u559c\u60a8\uff01\u590d\u6d3b\u9053\u5177\u8d2d\u4e70\u6210\u529f\uff0c\u6570\u91cf\u4e3a1\u3002",
            "\u606d\u559c\u60a8\uff01\u9ec4\u9b42\u8d2d\u4e70\u6210\u529f\uff0c\u6570\u91cf\u589e\u52a01000\u3002",
            "\u975e\u5e38\u62b1\u6b49\uff01\u751f\u547d\u4e0a\u9650\u60a8\u5df2\u8d2d\u4e70\u4e86\u4e09\u6b21\uff0c\u4e0d\u80fd\u518d\u6b21\u8d2d\u4e70\u3002",
            "\u975e\u5e38\u62b1\u6b49\uff01\u9b54\u6cd5\u4e0a\u9650\u60a8\u5df2\u8d2d\u4e70\u4e86\u4e09\u6b21\uff0c\u4e0d\u80fd\u518d\u6b21\u8d2d\u4e70\u3002",
            "\u975e\u5e38\u62b1\u6b49\uff01\u80fd\u91cf\u4e0a\u9650\u60a8\u5df2\u8d2d\u4e70\u4e86\u4e09\u6b21\uff0c\u4e0d\u80fd\u518d\u6b21\u8d2d\u4e70\u3002",
            "\u606d\u559c\u60a8\uff01\u751f\u547d\u4e0a\u9650\u8d2d\u4e70\u6210\u529f\uff0c\u4e0a\u9650\u503c\u589e\u52a040\u3002\u8d2d\u4e70\u6b21\u6570\u8fd8\u5269",
            "\u606d\u559c\u60a8\uff01\u9b54\u6cd5\u4e0a\u9650\u8d2d\u4e70\u6210\u529f\uff0c\u4e0a\u9650\u503c\u589e\u52a024\u3002\u8d2d\u4e70\u6b21\u6570\u8fd8\u5269",
            "\u606d\u559c\u60a8\uff01\u80fd\u91cf\u4e0a\u9650\u8d2d\u4e70\u6210\u529f\uff0c\u4e0a\u9650\u503c\u589e\u52a024\u3002\u8d2d\u4e70\u6b21\u6570\u8fd8\u5269"
        },
        {
            "\u590d\u6d3b\u9053\u5177\u53ef\u65e0\u987b\u63a5\u5173\uff0c\u7acb\u5373\u590d\u6d3b\u3002\u662f\u5426\u9700\u8981\u8d2d\u4e70\uff1f",
            "\u662f\u5426\u4f7f\u7528\u590d\u6d3b\u9053\u5177\uff1f"
        },
        {
            "\u82e5\u7ee7\u7eed\u6e38\u620f\uff0c\u53ea\u97005\u5143\u5373\u53ef\u5f00\u901a\u6240\u6709\u7cbe\u5f69\u7684\u6e38\u620f\u5185\u5bb9\u3002\u662f\u5426\u5f00\u901a\uff1f",
            "\u606d\u559c\u60a8\uff01\u5173\u5361\u8d2d\u4e70\u6210\u529f\u3002\u6240\u6709\u573a\u666f\u90fd\u5df2\u6fc0\u6d3b\uff0c\u8bf7\u7ee7\u7eed\u6e38\u620f\uff01"
        }
    };

    /**
     * 技能名称表
     */
    public static String[] skill = {
        "\u62db\u5f0f",
        "\u653b\u51fb",
        "\u7075\u672f",
        "\u7075\u529b"
    };

    /**
     * 魂与能力说明表
     */
    public static String[] tipTexts = {
        "\u7ea2\u8272\u9b42\uff1a\u5f53\u5931\u53bbHP\u7684\u65f6\u5019\u5438\u98df\u7ea2\u8272\u7684\u9b42\u53ef\u4ee5\u589e\u52a0\u5927\u91cf\u7684\u8840\u503c\u3002",
        "\u84dd\u8272\u9b42\uff1a\u53ef\u4ee5\u589e\u52a0\u4eba\u7269\u7684dp\u503c\uff0c\u5f53dp\u503c\u84c4\u6ee1\u65f6\uff0c\u53ef\u4ee5\u6309'7'\u53d8\u8eab\uff0c\u8fd9\u65f6\u4e3b\u89d2\u5728\u4e00\u5b9a\u7684\u65f6\u95f4\u5185\u653b\u51fb\u529b\u5c06\u4f1a\u5927\u5927\u7684\u52a0\u5f3a\u3002",
        "\u9ec4\u8272\u9b42\uff1a\u5438\u98df\u540e\u589e\u52a0\u4eba\u7269\u7684\u7075\u9b42\u503c\uff0c\u53ef\u4ee5\u7528\u6765\u5de6\u8f6f\u952e\u5347\u7ea7\u5c5e\u6027\u3002",
        "\u7ea2\u8272\u788e\u7247\u80fd\u91cf\uff1a\u6536\u96c6\u6ee1\u4e09\u4e2a\u7ea2\u8272\u788e\u7247\uff0c\u53ef\u4ee5\u589e\u52a0HP\u6700\u5927\u4e0a\u9650\u503c\u3002",
        "\u84dd\u8272\u788e\u7247\u80fd\u91cf\uff1a\u6536\u96c6\u6ee1\u4e09\u4e2a\u84dd\u8272\u788e\u7247\uff0c\u53ef\u4ee5\u589e\u52a0MP\u6700\u5927\u4e0a\u9650\u503c\u3002",
        "\u7eff\u8272\u788e\u7247\u80fd\u91cf\uff1a\u6536\u96c6\u6ee1\u4e09\u4e2a\u7eff\u8272\u788e\u7247\uff0c\u53ef\u4ee5\u589e\u52a0DP\u6700\u5927\u4e0a\u9650\u503c\u3002",
        "\u77ac\u6b65\uff1a\u8fde\u7eed\u6309\u4e24\u4e0b'4'\u6216'6'\u4eba\u7269\u53ef\u4ee5\u5feb\u901f\u79fb\u52a8\u4e00\u6bb5\u8ddd\u79bb,\u540c\u65f6\u53ef\u4ee5\u7528\u6765\u653b\u51fb\u654c\u4eba\uff0c\u4f46\u662f\u4f1a\u51cf\u5c11\u4e00\u5b9amp\u503c\u3002",
        "\u7075\u672f\uff1a\u6309'9'\u4eba\u7269\u53ef\u4ee5\u91ca\u653e\u7075\u672f,\u540c\u65f6\u5728\u5de6\u8f6f\u952e\u4e2d\u53ef\u4ee5\u5347\u7ea7\u7075\u672f\u7684\u62db\u5f0f\u548c\u653b\u51fb\u529b\uff0c\u7075\u672f\u53ef\u4ee5\u653b\u51fb\u654c\u4eba\u5e76\u4e14\u53ef\u4ee5\u501f\u52a9\u7075\u672f\u4f7f\u4eba\u7269\u8df3\u5230\u66f4\u9ad8\u7684\u5730\u65b9\u3002"
    };

    /**
     * Flat records of five ints, 20 records and 100 values in all. The length must stay a multiple
     * of five so that a stride-5 walk stays aligned. In each record, field 0 is 0 or 1. Field 1 is
     * a multiple of 16 and rises strictly from 1504 to 16240. Field 2 is a multiple of 16 between
     * 32 and 288. Field 3 runs from 5 to 9. Field 4 is 3 in the first two records and 2 after
     * that. For example, record 2, at offsets 10 to 14, is 0, 5280, 64, 9, 2.
     */
    public static int[] waveSpawns = {
        0, 1504, 160, 5, 3, 1, 2144, 176, 5, 3, 0, 5280, 64, 9, 2, 1, 7168, 288, 7, 2, 0, 8016, 144, 7, 2, 0, 8528, 32, 7, 2, 1, 8912,
        176, 7, 2, 1, 9472, 272, 7, 2, 0, 10944, 64, 8, 2, 0, 11184, 64, 8, 2, 0, 11472, 64, 8, 2, 0, 11808, 64, 8, 2, 1, 12096, 288,
        8, 2, 1, 12576, 288, 8, 2, 1, 12832, 288, 8, 2, 0, 13200, 80, 6, 2, 1, 13584, 288, 6, 2, 0, 14096, 32, 8, 2, 1, 14464, 176,
        8, 2, 0, 16240, 112, 7, 2
    };

    /**
     * Flat pairs of shorts, so the length must stay even; the first pair is 464, 223. There are
     * four segments. First, the first value stays at 464 while the second holds at 223 and then
     * drops by 1 to 211. Second, the first value is 400 while the second falls by 2 from 145 to
     * 49. Third, the second value holds at 48 while the first rises by 2 from 401 to 659. Fourth,
     * the first value is 512 while the second rises from 211 to 222 and then repeats 222.
     */
    public static short[] imm = {
        464, 223, 464, 223, 464, 223, 464, 223, 464, 223, 464, 223, 464, 223, 464, 223, 464, 223, 464, 223,
        464, 223, 464, 222, 464, 221, 464, 220, 464, 219, 464, 218, 464, 217, 464, 216, 464, 215, 464, 214, 464,
        213, 464, 212, 464, 211, 400, 145, 400, 143, 400, 141, 400, 139, 400, 137, 400, 135, 400, 133, 400, 131,
        400, 129, 400, 127, 400, 125, 400, 123, 400, 121, 400, 119, 400, 117, 400, 115, 400, 113, 400, 111, 400,
        109, 400, 107, 400, 105, 400, 103, 400, 101, 400, 99, 400, 97, 400, 95, 400, 93, 400, 91, 400, 89, 400, 87,
        400, 85, 400, 83, 400, 81, 400, 79, 400, 77, 400, 75, 400, 73, 400, 71, 400, 69, 400, 67, 400, 65, 400, 63,
        400, 61, 400, 59, 400, 57, 400, 55, 400, 53, 400, 51, 400, 49, 400, 48, 400, 48, 401, 48, 403, 48, 405, 48,
        407, 48, 409, 48, 411, 48, 413, 48, 415, 48, 417, 48, 419, 48, 421, 48, 423, 48, 425, 48, 427, 48, 429, 48,
        431, 48, 433, 48, 435, 48, 437, 48, 439, 48, 441, 48, 443, 48, 445, 48, 447, 48, 449, 48, 451, 48, 453, 48,
        455, 48, 457, 48, 459, 48, 461, 48, 463, 48, 465, 48, 467, 48, 469, 48, 471, 48, 473, 48, 475, 48, 477, 48,
        479, 48, 481, 48, 483, 48, 485, 48, 487, 48, 489, 48, 491, 48, 493, 48, 495, 48, 497, 48, 499, 48, 501, 48,
        503, 48, 505, 48, 507, 48, 509, 48, 511, 48, 513, 48, 515, 48, 517, 48, 519, 48, 521, 48, 523, 48, 525, 48,
        527, 48, 529, 48, 531, 48, 533, 48, 535, 48, 537, 48, 539, 48, 541, 48, 543, 48, 545, 48, 547, 48, 549, 48,
        551, 48, 553, 48, 555, 48, 557, 48, 559, 48, 561, 48, 563, 48, 565, 48, 567, 48, 569, 48, 571, 48, 573, 48,
        575, 48, 577, 48, 579, 48, 581, 48, 583, 48, 585, 48, 587, 48, 589, 48, 591, 48, 593, 48, 595, 48, 597, 48,
        599, 48, 601, 48, 603, 48, 605, 48, 607, 48, 609, 48, 611, 48, 613, 48, 615, 48, 617, 48, 619, 48, 621, 48,
        623, 48, 625, 48, 627, 48, 629, 48, 631, 48, 633, 48, 635, 48, 637, 48, 639, 48, 641, 48, 643, 48, 645, 48,
        647, 48, 649, 48, 651, 48, 653, 48, 655, 48, 657, 48, 659, 48, 512, 211, 512, 212, 512, 213, 512, 214, 512,
        215, 512, 216, 512, 217, 512, 218, 512, 219, 512, 220, 512, 221, 512, 222, 512, 222, 512, 222, 512, 222,
        512, 222, 512, 222, 512, 222, 512, 222, 512, 222
    };

    /**
     * Uses the same flat pair layout as imm and needs an even length. First, the first value stays
     * at 608 while the second holds at 222 and then falls by 1 to 208. Next, the second value
     * holds at 48 while the first rises by 2 from 490 to 774. Last, the first value is 657 while
     * the second climbs from 208 to 223 and then repeats 223.
     */
    public static short[] im = {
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
     * Seven triples (21 shorts), each made of two coordinates-like values and a counter, which
     * runs 0 to 6 here. The last pair, (168, 371), is the first pair of fal, and the first triple,
     * (110, 416, 0), is the last triple of na. Together the three tables form a closed chain, dva
     * to fal to na and back to dva, so a changed end point must also be changed in the
     * neighbouring table.
     */
    public static short[] dva = {
        110, 416, 0,
        155, 414, 1,
        174, 411, 2,
        192, 406, 3,
        208, 392, 4,
        189, 377, 5,
        168, 371, 6
    };

    /**
     * Seven triples that start at the pair where dva ends. The third value goes 7, 8, 9, 10 and
     * then back down to 7. The last triple, (70, 372, 7), is repeated exactly as the first triple
     * of na.
     */
    public static short[] fal = {
        168, 371, 7,
        151, 369, 8,
        135, 367, 9,
        120, 368, 10,
        110, 370, 9,
        92, 370, 8,
        70, 372, 7
    };

    /**
     * Seven triples whose third value runs 7, 5, 4, 3, 2, 1, 0 and skips 6. The last triple, (110,
     * 416, 0), equals the first triple of dva exactly, which closes the chain.
     */
    public static short[] na = {
        70, 372, 7,
        51, 378, 5,
        32, 392, 4,
        56, 408, 3,
        75, 413, 2,
        90, 414, 1,
        110, 416, 0
    };

    /**
     * Six pairs stored flat in twelve shorts. The first value of each pair rises strictly: 22, 60,
     * 94, 127, 172 and 215. The second value stays between 244 and 265.
     */
    public static short[] cat = {
        22, 252, 60, 265, 94, 244, 127, 263, 172, 249, 215, 250
    };

    /**
     * Three ints in descending order: 150, 120 and 80. All lie within 0 to 255.
     */
    public static int[] rainGreys = {150, 120, 80};

    /**
     * A ragged table of two rows. Row 0 holds three ascending multiples of 16, as field 1 of
     * waveSpawns does, and row 1 holds two values that are not multiples of 16. The largest value,
     * 20592, is within the short limit of 32767. There is no cast, so a literal above that limit
     * fails to compile.
     */
    public static short[][] checkpointScroll = {
        {7632, 18192, 20592},
        {4474, 2693}
    };

    /**
     * Twenty byte values in strictly ascending order from 0 to 45. Each first value of
     * regionLevels must appear here, so removing one of 9, 24, 35, 36 or 44 breaks that match.
     */
    public static byte[] saveRegions = {
        0, (byte) 3, (byte) 5, (byte) 8, (byte) 9, (byte) 11, (byte) 16, (byte) 19, (byte) 22, (byte) 24, (byte) 28, (byte) 33, (byte) 34, (byte) 35, (byte) 36, (byte) 37, (byte) 38, (byte) 41, (byte) 44, (byte) 45
    };

    /**
     * Five pairs. The first value of every pair (9, 24, 35, 36, 44) also appears in saveRegions, and the
     * second values run 2 to 6. Adding a pair whose first value is missing from saveRegions breaks that
     * match.
     */
    public static byte[] regionLevels = {
        (byte) 9, (byte) 2, (byte) 24, (byte) 3, (byte) 35, (byte) 4, (byte) 36, (byte) 5, (byte) 44, (byte) 6
    };

    /**
     * 商店物品信息表
     */
    public static String[] intro = {
        "\u539f\u5730\u590d\u6d3b", "1\u5143",
        "\u539f\u5730\u590d\u6d3b\u9053\u5177\uff0c\u65e0\u987b\u63a5\u8bb0\u5f55\u573a\u666f\u7ee7\u7eed\u6e38\u620f\uff0c\u53ef\u76f4\u63a5\u539f\u5730\u590d\u6d3b\u3002",
        "\u5c0f\u5305\u9ec4\u9b42", "1\u5143",
        "\u53ef\u76f4\u63a5\u589e\u52a01000\u9ec4\u9b42\u503c\u3002",
        "\u5927\u5305\u9ec4\u9b42", "2\u5143",
        "\u53ef\u76f4\u63a5\u589e\u52a02500\u9ec4\u9b42\u503c\u3002",
        "\u751f\u547d\u503c\u4e0a\u9650", "2\u5143",
        "\u7acb\u523b\u589e\u52a0\u751f\u547d\u4e0a\u9650\u503c40\u70b9\u3002",
        "\u9b54\u6cd5\u503c\u4e0a\u9650", "2\u5143",
        "\u7acb\u523b\u589e\u52a0\u9b54\u6cd5\u4e0a\u9650\u503c24\u70b9\u3002",
        "\u80fd\u91cf\u503c\u4e0a\u9650", "2\u5143",
        "\u7acb\u523b\u589e\u52a0\u80fd\u91cf\u4e0a\u9650\u503c24\u70b9\u3002"
    };
}
