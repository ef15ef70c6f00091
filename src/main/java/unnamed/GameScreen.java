/*
 * Runs a set of in-game sub-screens as static state on one class: a three-entry menu, a calendar,
 * a friend profile, a bag, a shop, a farm, a fruit lottery, a two-choice crafting round and gift
 * giving. openPage picks a page id, pushes it onto a history stack or rewinds the stack to it, and
 * enterPage runs that page's init, which clears its flags and loads screen boxes from UiRenderer
 * into rectangle fields that every screen shares. Each frame, update and paint then dispatch on
 * the same page id. Money, inventory, farm growth, planted flower kinds, friend favor and the
 * stage pair are the lasting state, and save and load write and read them in one fixed order. Most
 * screens leave by writing GameEngine.gameVars[19] and calling GameEngine.changeState.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Every member is static, so there is a single shared copy of each screen's state. Values survive
 * between visits unless the page's init method clears them, which is why each init resets its own
 * flags one by one and why some values, such as craftStreak, carry over from visit to visit.
 */
public final class GameScreen {
    /**
     * Paired with stageLevel: updateStage fills both from a lookup on GameEngine.gameVars[23], and
     * both go through save and load. A value of 0 in either one makes updateStage compute the pair
     * again on its next call, even when the scene has not changed.
     */
    public static short stageIndex;
    /**
     * Scratch bounds. Painters usually set it from UiRenderer.getFrameBounds just before drawing
     * with it. In the lottery it points at one of the four fruit boxes, and the gift recipient
     * view fills whatever the list view left in it on its last frame.
     */
    private static short[] tempRect;
    /**
     * Its meaning depends on the layout that was loaded last. The bag, shop and gift layouts load
     * the box for the money digits here. The lottery points it at the ring cell that is lit,
     * starting at ringRectF when a spin begins and stepping around the ring in paintLottery.
     */
    private static short[] moneyRect;
    /**
     * First of the four list rows in the bag, shop and gift layouts. The profile layout loads a
     * backdrop box here, and paintLottery fills it as a background panel.
     */
    private static short[] listRect1;
    /**
     * Page id that updatePage runs each frame. openPage sets it together with the top of
     * historyStack, so update and paint work on the same page.
     */
    private static int currentPage;
    /**
     * Bag cursor. menuCategory, 0..3 with wrap, picks the inventory row, and menuItem picks the
     * entry within it: 0..9 in category 0 and 0..4 in the others. Changing the category puts the
     * item back to 0.
     */
    private static short menuItem;
    private static short menuCategory;
    /**
     * Shop cursor, kept by the same rules as the bag cursor: four categories with wrap, ten items
     * in category 0 and five in each other row, and the item goes back to 0 when the category
     * changes.
     */
    private static short shopItem;
    private static short shopCategory;
    /**
     * The four list rows as last drawn. The bag, shop and gift painters work out these names and
     * the matching owned flags again on each list frame. A row with a count above 0 is drawn in
     * one colour pair and an empty one in another, so the player can tell at a glance what they
     * hold.
     */
    private static String visibleName1;
    private static String visibleName2;
    private static String visibleName3;
    private static String visibleName4;
    private static boolean visibleOwned1;
    private static boolean visibleOwned2;
    private static boolean visibleOwned3;
    private static boolean visibleOwned4;
    /**
     * Rows two to four of the list in the bag, shop and gift layouts. The lottery reuses listRect3
     * for the money digits and listRect4 for the first bet, and the profile reuses listRect4 as
     * the anchor for the favor line.
     */
    private static short[] listRect2;
    private static short[] listRect3;
    private static short[] listRect4;
    /**
     * Its meaning depends on the layout: the mode-picker backdrop in the shop and the second bet's
     * digits in the lottery.
     */
    private static short[] panelRect;
    /**
     * Gift list backdrop in the gift layout. In the lottery, frameRect and sideRect hold the
     * digits of the third and fourth bets.
     */
    private static short[] frameRect;
    private static short[] sideRect;
    /**
     * Description box in the bag, shop and gift layouts. In the lottery it is the first fruit box,
     * the one outlined when betCursor is 0.
     */
    private static short[] itemRect;
    /**
     * Player money, saved and loaded. Shop trades, craft rewards, lottery stakes, refunds and
     * payouts all add to it or take from it directly. It is only ever lowered after a check that
     * enough is there.
     */
    public static int money;
    /**
     * Owned-count line in the list layouts and the second fruit box in the lottery.
     */
    private static short[] infoRect;
    /**
     * Price line in the list layouts and the third fruit box in the lottery.
     */
    private static short[] priceRect;
    /**
     * Popup box in the list layouts and the fourth fruit box in the lottery.
     */
    private static short[] dialogRect;
    /**
     * Panel for the craft screen and for the lottery messages (odds before a spin, the result
     * after it). The shop layout also loads it.
     */
    private static short[] backRect;
    /**
     * Header and footer boxes in the list layouts. In the lottery they are the ring cells for step
     * remainders 7 and 6, and in the craft layout headerRect is a second overlay box.
     */
    private static short[] headerRect;
    private static short[] footerRect;
    /**
     * Ring cells that only initLotteryLayout loads. paintLottery maps spinStep % 8 onto them to
     * move the light around the ring.
     */
    private static short[] ringRectA;
    private static short[] ringRectB;
    private static short[] ringRectC;
    private static short[] ringRectD;
    private static short[] ringRectE;
    private static short[] ringRectF;
    /**
     * After updateStage handles a known scene it is 2 to 5. paintCalendar draws frame stageLevel -
     * 2, so level 2 shows frame 0 and level 5 shows frame 3.
     */
    public static short stageLevel;
    /**
     * Digit strip image that GraphicsUtil.drawDigits uses for money and bets. openPage loads it
     * the first time it is needed.
     */
    public static javax.microedition.lcdui.Image coinImage;
    /**
     * Profile subject, 0..4, which indexes friendInfo and friendFavor. initProfile resets it to 0.
     * It only moves once lastScene is 2 or more, and it stops at the ends instead of wrapping.
     */
    private static int friendIndex;
    /**
     * Fruit under the lottery cursor, 0..3 with wrap. It picks which bets slot the hold keys raise
     * or lower and which fruit box is outlined.
     */
    private static short betCursor;
    /**
     * Money per bet unit, which initLottery sets to 10. Every stake change, affordability check
     * and refund multiplies by it.
     */
    private static short betUnit;
    /**
     * Last ring step of a spin. The spin stops after the step whose number equals spinTarget, so
     * spinTarget % 8 picks the winning cell.
     */
    private static short spinTarget;
    /**
     * Steps taken so far in the current spin. paintLottery counts calls in spinTick and moves
     * spinStep on by one every second call.
     */
    private static short spinStep;
    private static short spinTick;
    /**
     * 0 until a result frame finds a winning bet. After that it is 1, 2, 3 or 4, choosing
     * applePayout with bets[0], cherryPayout with bets[1], strawberryPayout with bets[2] or
     * peachPayout with bets[3] for the single credit.
     */
    private static short prizeSlot;
    /**
     * Money paid per winning bet unit, set by initLottery: 30 for the first two fruits and 50 for
     * the last two. With betUnit at 10, a winning unit pays back three or five times what it cost.
     * The stake itself is not added back on top.
     */
    private static short applePayout;
    private static short cherryPayout;
    private static short strawberryPayout;
    private static short peachPayout;
    /**
     * Gift cursor. giftCategory is 0 or 1 in the mode where gameVars[19] is 5 and is forced to 2
     * otherwise. giftItem stays inside that row's item count.
     */
    private static short giftItem;
    private static short giftCategory;
    /**
     * Farm overlays. choosingSeed shows the seed picker and confirmingRemove the remove question.
     * farmMessage shows a message that closes on any key, with text chosen from farmAction.
     * harvested marks that the message is a harvest result.
     */
    private static boolean choosingSeed;
    private static boolean confirmingRemove;
    private static boolean farmMessage;
    private static boolean harvested;
    /**
     * Selected farm tool, 4..8 with wrap. Going by what updateFarm does, 4 plants, 5 waters, 6
     * fertilizes, 7 harvests and 8 removes. paintFarm also uses the value directly as a frame
     * number.
     */
    private static short farmAction;
    /**
     * Seed kind in the picker, 0..4 with wrap. It indexes inventory[3] and is stored in plotFlower
     * when a seed is planted.
     */
    private static short seedChoice;
    /**
     * Selected plot, 0..2, chosen directly by one key per plot rather than stepped.
     */
    private static short plotIndex;
    /**
     * craftStarted is set by the first advance press. craftQuitConfirm shows the stop question.
     * craftFinished holds the result on screen until any key starts the next round.
     */
    private static boolean craftStarted;
    private static boolean craftQuitConfirm;
    private static boolean craftFinished;
    /**
     * 0 before the round starts, 1 after the first advance press, 2 once the first part is chosen,
     * and 3 once the second is chosen and the round is scored.
     */
    private static short craftStep;
    /**
     * Choice cursor, 0..2 with wrap. initCraft resets it but resetCraftRound does not, so each
     * round starts with the cursor where the last choice was made.
     */
    private static short craftCursor;
    /**
     * Wins in a row, 0..9, counted by resetCraftRound. A win while it is 9 or more pays the extra
     * 200. initCraft leaves it alone, so it carries across visits to the craft screen.
     */
    private static short craftStreak;
    /**
     * Pair the player has to match. Each part is drawn with GraphicsUtil.randomBelow(3), and the
     * pair is shown only while craftStep is 0.
     */
    private static short targetFirst;
    private static short targetSecond;
    /**
     * The player's two picks, taken from craftCursor at steps 2 and 3.
     */
    private static short chosenFirst;
    private static short chosenSecond;
    /**
     * Lottery phases. spinning runs from the spin press until the next initLottery. spinFinished
     * is set once spinStep passes spinTarget. payoutDone is set once the credit has gone in, so
     * later result frames do not pay again.
     */
    private static boolean spinning;
    private static boolean payoutDone;
    private static boolean spinFinished;
    // 已打开页面的栈，返回时回到栈中已有的页面
    private static int[] historyStack = new int[15];
    /**
     * -1 until the first openPage. paint reads historyStack at this index, so a page must be
     * opened before anything is painted.
     */
    private static int historyIndex = -1;
    /**
     * Menu cursor, 0..2 with wrap. The bag sets it to 2 before going back, so the menu reopens on
     * the entry that led there.
     */
    public static int menuIndex = 0;
    /**
     * One text per friendIndex, five in all. paintProfile passes the selected one to
     * UiRenderer.drawWrappedText.
     */
    private static String[] friendInfo;
    /**
     * Only ever set to false in this class. While it is true, paintBag draws only the bottom
     * prompt and updateBag reads no keys.
     */
    private static boolean friendDialogOpen;
    /**
     * Decides which list row holds the bag cursor. updateBag leaves it true after an up press
     * (mask 1) and false after a down press (mask 2). paintBag draws the cursor in row two while
     * it is true and in row three while it is false, so one extra item stays visible in the
     * direction of travel. The paint result depends only on this flag.
     */
    private static boolean dirUpFlag;
    private static boolean dirDownFlag;
    /**
     * 0 for buying and 1 for selling. In sell mode the shop shows and pays half the price, rounded
     * down by integer division.
     */
    private static short shopMode;
    /**
     * shopModeChosen and shopListOpen change together, moving from the mode picker to the item
     * list and back. shopDialogOpen shows the trade popup, shopCanTrade records whether money or
     * stock allowed the trade when the popup opened, and shopConfirming is true while the yes/no
     * question is up.
     */
    private static boolean shopListOpen;
    private static boolean shopModeChosen;
    private static boolean shopCanTrade;
    private static boolean shopDialogOpen;
    private static boolean shopConfirming;
    /**
     * Same row-placement scheme as dirUpFlag, for the shop list.
     */
    private static boolean shopDirUpFlag;
    private static boolean shopDirDownFlag;
    /**
     * Item counts indexed [category][item], four rows of ten. Only row 0 uses all ten columns; the
     * others use the first five. save and load handle it whole, and load puts a newly read array
     * in its place.
     */
    public static int[][] inventory;
    /**
     * Names, prices and descriptions have the same [category][item] shape as inventory, with 10,
     * 5, 5 and 5 entries per row. The fixed wrap limits in the update methods and the row lengths
     * in the painters have to match these lengths, or the cursors and list windows will go past
     * the end.
     */
    private static String[][] itemNames;
    /**
     * Buy price per item. Selling pays itemPrices / 2, so an item priced 5 sells for 2 and one
     * priced 150 sells for 75.
     */
    private static short[][] itemPrices;
    private static String[][] itemDescs;
    /**
     * Per-plot flags for the current farm visit, cleared by initFarm. growPlants adds a growth
     * step only to plots that have both flags set.
     */
    private static boolean[] watered;
    private static boolean[] fertilized;
    /**
     * Working growth for each plot. -1 means empty and 0 means just planted. Growth 1..3, 4..5 and
     * 6 or more each use a different sprite, and only 6 or more can be harvested. initFarm copies
     * it from savedGrowth when the farm opens, and growPlants writes it back.
     */
    private static short[] plotGrowth;
    /**
     * Lasting copy of plotGrowth that save and load handle. Planting, harvesting and removal only
     * reach it when growPlants runs as the player leaves the farm.
     */
    public static short[] savedGrowth;
    /**
     * Seed kind planted in each plot, 0..4. It picks the flower sprite frame and which
     * inventory[1] entry a harvest adds to. It is saved and loaded.
     */
    public static short[] plotFlower;
    /**
     * Set by a paying spin. initLottery turns it into one more winCount at the start of the next
     * round.
     */
    private static boolean wonLastRound;
    /**
     * Counted wins since the last reset. When a spin starts with it at 3 or more, the spin target
     * is drawn again and the count goes back to 0.
     */
    private static short winCount;
    /**
     * Units staked on each of the four fruits. Each unit costs betUnit, which is taken from money
     * the moment the unit is added.
     */
    private static int[] bets;
    /**
     * Frames that a bet key has counted as pressed or held since KeyState.hasKeyPressed last
     * reported true. Passing 10, 20 or 30 raises the step to 10, 1000 or 100000 units.
     */
    public static int holdCounter;
    /**
     * false while the player picks an item, true once the item is confirmed and the recipient
     * prompt is shown.
     */
    private static boolean choosingRecipient;
    /**
     * In mode 5 (gameVars[19] == 5) it is the favor change that applyGift just applied from
     * favorTable. In other modes it is the index of the given item, which updateGift later maps to
     * gameVars[19] values 7..11.
     */
    private static short giftResult;
    /**
     * Recipient index, 0..4. It is the favorTable row and the friendFavor entry, and after a gift
     * it selects the return value 12..16.
     */
    private static short giftTarget;
    private static short favorColumn;
    /**
     * giftDone keeps the result popup up until a key is pressed. giftShortage shows the
     * out-of-stock popup after a give with a count of 0.
     */
    private static boolean giftDone;
    private static boolean giftShortage;
    private static boolean giftDirUpFlag;
    private static boolean giftDirDownFlag;
    /**
     * Value written to gameVars[19] when the gift screen is left with the back key. initGift sets
     * it to 0, and a gift acknowledged outside mode 6 sets it to 12..16 according to the
     * recipient.
     */
    private static short returnState;
    // 每位角色对各礼物的好感变化：前 5 列为鲜花，后 10 列为礼物
    private static short[][] favorTable;
    /**
     * Last value of gameVars[23] that updateStage has seen. It is saved and loaded, and the
     * profile page only allows browsing other friends once it is 2 or more.
     */
    private static short lastScene;
    /**
     * Favor score per recipient, 0..4. applyGift adds favorTable entries to it, paintProfile shows
     * it, and save and load keep it.
     */
    public static short[] friendFavor;

    static {
        String[] pageNames = {"\u65e5\u5386", "\u8d44\u6599", "\u80cc\u5305"};
        friendInfo = new String[]{"\u751f\u65e5\uff1a6-22|\u661f\u5ea7\uff1a\u5de8\u87f9\u5ea7|\u8840\u578b\uff1aAB|\u8eab\u9ad8\uff1a160CM|\u4f53\u91cd\uff1a43KG|\u5174\u8da3\uff1a\u505a\u5bb6\u52a1\u3001\u70f9\u996a\u7cbe\u7f8e\u5c0f\u70b9\u5fc3\u3001\u624b\u5de5\u7f16\u7ec7|\u559c\u6b22\u7684\u4e1c\u897f\uff1a\u70ed\u7231\u4e00\u5207\u7f8e\u597d\u7684\u4e8b\u7269|\u8ba8\u538c\u7684\u4e1c\u897f\uff1a\u6ca1\u6709\uff0c|\u826f\u597d\u7684\u5bb6\u6559\u8ba9\u5979\u5177\u5907\u4e86\u4f20\u7edf\u7684\u4e2d\u534e\u7f8e\u5fb7\uff0c\u540c\u65f6\u53c8\u5177\u6709\u65b0\u4e00\u4ee3\u5973\u6027\u7684\u826f\u597d\u54c1\u8d28\uff0c\u5979\u559c\u6b22\u4e00\u4e2a\u4eba\u5b89\u9759\u5730\u505a\u7740\u4e0d\u7b26\u5408\u540c\u9f84\u4eba\u559c\u597d\u7684\u5bb6\u52a1\u6d3b\uff0c\u663e\u5f97\u65e2\u6e29\u67d4\u53c8\u8d24\u60e0\u3002\u66f4\u91cd\u8981\u7684\u662f\uff0c\u5979\u662f\u623f\u4e1c\uff08\u7537\u4e3b\u89d2\u7236\u6bcd\u7684\u4e16\u4ea4\uff09\u7684\u5973\u513f\uff0c\u540c\u65f6\u4e5f\u662f\u7537\u4e3b\u89d2\u7684\u540c\u5b66\uff0c\u8d1f\u8d23\u7167\u987e\u4ed6\u7684\u751f\u6d3b\u5b66\u4e60\u3002",
                "\u751f\u65e5\uff1a3-18|\u661f\u5ea7\uff1a\u53cc\u9c7c\u5ea7|\u8840\u578b\uff1aO|\u8eab\u9ad8\uff1a 162CM|\u4f53\u91cd\uff1a45KG|\u5174\u8da3\uff1a\u548c\u670b\u53cb\u5728\u4e00\u8d77\u3001\u52a8\u753b\uff08\u52a8\u6f2b\u793e\u793e\u5458\uff09|\u559c\u6b22\u7684\u4e1c\u897f\uff1a\u4ee4\u4eba\u5f00\u5fc3\u7684\u4e00\u5207\u4e8b\u7269\uff0c\u59d0\u59d0|\u8ba8\u538c\u7684\u4e1c\u897f\uff1a\u522b\u4eba\u62ff\u5979\u8ddf\u59d0\u59d0\u6bd4\uff0c\u59d0\u59d0|\u6027\u683c\u5f00\u6717\u6d3b\u6cfc\uff0c\u559c\u6b22\u548c\u4eba\u4ea4\u5f80\uff0c\u7565\u5fae\u5e26\u6709\u70b9\u641e\u7b11\u503e\u5411\uff0c\u4eba\u9645\u5173\u7cfb\u975e\u5e38\u597d\uff0c\u6709\u5979\u7684\u5730\u65b9\u5c31\u5f88\u70ed\u95f9\u6709\u5f88\u591a\u7684\u4eba\u3002\u4f46\u662f\u957f\u8f88\u4eec\u90fd\u559c\u6b22\u59d0\u59d0\uff0c\u5e76\u4e14\u559c\u6b22\u62ff\u5979\u8ddf\u59d0\u59d0\u6708\u8bd7\u6bd4\u3002\u5979\u5bf9\u6708\u8bd7\u62b1\u7740\u6028\u6068\u7684\u5fc3\u6001\uff0c\u4f46\u662f\u4eb2\u60c5\u7684\u7231\u8fdc\u8fdc\u5927\u4e8e\u6068\uff0c\u6240\u4ee5\u5bf9\u59d0\u59d0\u662f\u82e5\u5373\u82e5\u79bb\uff0c\u5982\u679c\u6709\u4eba\u6b3a\u8d1f\u59d0\u59d0\uff0c\u5979\u8fd8\u662f\u4f1a\u7b2c\u4e00\u4e2a\u51fa\u5934\u4fdd\u62a4\u59d0\u59d0\u3002",
                "\u751f\u65e5\uff1a3-18|\u661f\u5ea7\uff1a\u53cc\u9c7c\u5ea7|\u8840\u578b\uff1aO|\u8eab\u9ad8\uff1a162CM|\u4f53\u91cd\uff1a42KG|\u5174\u8da3\uff1a\u770b\u4e66\u3001\u5199\u8bd7\u3001\u753b\u753b|\u559c\u6b22\u7684\u4e1c\u897f\uff1a\u8bd7\u96c6\u3001\u7f8e\u672f\u4f5c\u54c1\u3001\u770b\u753b\u5c55|\u8ba8\u538c\u7684\u4e1c\u897f\uff1a\u6ca1\u6709\u7279\u522b\u8ba8\u538c\u7684|\u4ece\u5c0f\u5230\u5927\u90fd\u662f\u5bb6\u91cc\u7684\u638c\u4e0a\u660e\u73e0\u3001\u4e56\u4e56\u5973\uff0c\u542c\u8bdd\u53c8\u8ba8\u5de7\uff0c\u52a0\u4e0a\u5b66\u4e60\u6210\u7ee9\u53c8\u597d\uff0c\u5bb6\u957f\u548c\u8001\u5e08\u90fd\u5f88\u559c\u6b22\uff0c\u4f46\u6b63\u56e0\u4e3a\u5b66\u4e60\u592a\u597d\u4e86\u5f88\u53d7\u5b64\u7acb\uff0c\u5e38\u5e38\u4e00\u4e2a\u4eba\u5728\u6821\u56ed\u91cc\u9759\u9759\u5730\u770b\u4e66\uff0c\u8f7b\u58f0\u541f\u8bd7\u3002\u7fa1\u6155\u59b9\u59b9\u7684\u751f\u6d3b\uff0c\u53ef\u662f\u7531\u4e8e\u957f\u8f88\u7684\u9650\u5236\uff0c\u53ea\u80fd\u9ed8\u9ed8\u7684\u6ce8\u89c6\u7740\u59b9\u59b9\u3002",
                "\u751f\u65e5\uff1a5-26|\u661f\u5ea7\uff1a\u53cc\u5b50\u5ea7|\u8840\u578b\uff1aB|\u8eab\u9ad8\uff1a168CM|\u4f53\u91cd\uff1a53KG|\u5174\u8da3\uff1a\u6b66\u672f\uff08\u6821\u6b66\u672f\u534f\u4f1a\u4f1a\u957f\uff09\u3001\u8dd1\u6b65\u3001\u7403\u7c7b\u8fd0\u52a8|\u559c\u6b22\u7684\u4e1c\u897f\uff1a\u6f02\u4eae\u7684\u5200\u3001\u5251\u7b49\u7b49\uff0c\u4f53\u80b2\u5668\u6750\uff08\u7bee\u7403\u6392\u7403\u7b49\uff09|\u8ba8\u538c\u7684\u4e1c\u897f\uff1a\u80c6\u5c0f\u9b3c\u3001\u6b3a\u8d1f\u5f31\u8005\u7684\u4eba|\u5979\u662f\u4e2a\u4e0d\u62c6\u4e0d\u6263\u7684\u66b4\u529b\u5973\u751f\uff0c\u603b\u7231\u6253\u62b1\u4e0d\u5e73\uff0c\u6562\u4e8e\u7ad9\u51fa\u6765\u6311\u6218\u90a3\u4e9b\u559c\u6b22\u6b3a\u8d1f\u5f31\u5c0f\u7684\u6821\u56ed\u5c0f\u963f\u98de\uff0c\u56e0\u6b64\u8bb8\u591a\u7537\u751f\u90fd\u5f88\u6015\u5979\uff0c\u4f46\u5979\u5f3a\u608d\u7684\u5916\u8868\u91cc\u5374\u6709\u9897\u6e29\u67d4\u7684\u5fc3\uff0c\u6e34\u671b\u6709\u4f4d\u5bcc\u6709\u6b63\u4e49\u611f\u7684\u7537\u751f\u63a5\u89e6\u5979\u7684\u5185\u5fc3\u4e16\u754c\u3002",
                "\u751f\u65e5\uff1a12-24|\u661f\u5ea7\uff1a\u9b54\u874e\u5ea7|\u8840\u578b\uff1aA|\u8eab\u9ad8\uff1a150CM|\u4f53\u91cd\uff1a40KG|\u5174\u8da3\uff1a\u901b\u8857\u4e70\u8863\u670d\uff0c\u62cd\u7167|\u559c\u6b22\u7684\u4e1c\u897f\uff1a\u6f02\u4eae\u7684\u8863\u670d\u548c\u9970\u54c1\u3001\u7f8e\u98df|\u8ba8\u538c\u7684\u4e1c\u897f\uff1a\u7279\u522b\u70e6\u81ea\u5df1\u7684\u5988\u5988\u5520\u53e8\u4e0d\u4f11|\u5178\u578b\u7684\u975e\u4e3b\u6d41\u5c11\u5973\uff0c\u8ffd\u6c42\u65f6\u5c1a\u8ffd\u6c42\u4e2a\u6027\uff0c\u8fc7\u5206\u5f3a\u8c03\u4e0e\u4f17\u4e0d\u540c\u7684\u5979\u5728\u5468\u56f4\u4eba\u770b\u6765\u6709\u4e9b\u53e6\u7c7b\uff0c\u4f46\u975e\u5e38\u5584\u826f\uff0c\u7ecf\u5e38\u7701\u4e0b\u996d\u94b1\u6765\u8d2d\u4e70\u98df\u7269\u5582\u517b\u516c\u56ed\u6d41\u6d6a\u732b\u72d7\u3002\u5979\u5e38\u4f1a\u4e00\u4e2a\u4eba\u5bc2\u5bde\u5730\u6d41\u6cea\uff0c\u603b\u5728\u5e0c\u671b\u7740\u80fd\u6709\u4eba\u966a\u5979\u804a\u804a\u5929\u3002"};
        friendDialogOpen = false;
        dirUpFlag = true;
        dirDownFlag = true;
        String[] categoryNames = {"\u793c\u7269", "\u9c9c\u82b1", "\u9053\u5177", "\u79cd\u5b50"};
        shopMode = 0;
        shopListOpen = false;
        shopModeChosen = false;
        shopCanTrade = false;
        shopDialogOpen = false;
        shopConfirming = false;
        shopDirUpFlag = true;
        shopDirDownFlag = true;
        // Ten columns in every row so that the ten-item row fits. The five-item rows leave columns
        // 5..9 at 0, and no cursor reaches them.
        inventory = new int[4][10];
        itemNames = new String[][]{{"\u6212\u6307", "\u9879\u94fe", "\u8033\u73af", "\u94a5\u5319\u94fe", "\u8499\u53e4\u5200",
                "\u53cc\u622a\u68cd", "\u8bd7\u96c6", "\u6e38\u620f\u70b9\u5361", "\u6f2b\u753b\u4e66",
                "\u54c1\u724c\u76f8\u673a"},
                {"\u73ab\u7470", "\u767e\u5408", "\u5411\u65e5\u8475", "\u6c34\u4ed9", "\u96cf\u83ca"},
                {"\u9999\u70df", "\u5564\u9152", "\u6742\u5fd7", "\u5199\u771f\u5149\u789f", "\u6253\u706b\u673a"},
                {"\u73ab\u7470\u79cd\u5b50", "\u767e\u5408\u79cd\u5b50", "\u8475\u82b1\u79cd\u5b50",
                "\u6c34\u4ed9\u79cd\u5b50", "\u96cf\u83ca\u79cd\u5b50"}};
        // One price per itemNames entry. The seed row is the cheapest, at 5 each, which sells back
        // for 2.
        itemPrices = new short[][]{{250, 150, 50, 50, 500, 100, 150, 50, 60, 500}, {150, 150, 150, 150, 150},
                {50, 100, 300, 500, 1000}, {5, 5, 5, 5, 5}};
        itemDescs = new String[][]{{"\u5c0f\u5de7\u73b2\u73d1\u7684\u9970\u54c1\uff0c\u5927\u591a\u6570\u5973\u5b69\u90fd\u4f1a\u559c\u6b22\u7684",
                "\u6302\u5728\u8116\u5b50\u4e0a\u53ef\u662f\u5f88\u6709\u8d35\u65cf\u6c14\u8d28\u7684\u54e6",
                "\u8f7b\u5de7\u800c\u7cbe\u81f4\uff0c\u80fd\u535a\u5f97\u5973\u5b69\u5b50\u7684\u6b22\u5fc3",
                "\u6709\u4e86\u5b83\uff0c\u8fd8\u6015\u4e22\u94a5\u5319\u5417",
                "\u505a\u5de5\u6781\u4e3a\u7cbe\u7ec6\uff0c\u4ef7\u683c\u4e0d\u83f2\uff0c\u559c\u6b22\u5b83\u7684\u4eba\u4e00\u5b9a\u5f88\u66b4\u529b",
                "\u674e\u5c0f\u9f99\u5e38\u7528\u7684\u6b66\u5668\uff0c\u9632\u8eab\u9632\u72fc\u4e13\u7528",
                "\u559c\u6b22\u6d6a\u6f2b\u7684\u4eba\u4e0d\u8981\u9519\u8fc7\u8fd9\u672c\u7cbe\u7f8e\u7684\u8bd7\u96c6",
                "\u975e\u4e3b\u6d41\u7684\u5c0f\u7f8e\u7709\u4eec\u5e94\u8be5\u4f1a\u559c\u6b22\u7684",
                "\u52a8\u6f2b\u770b\u591a\u4e86\uff0c\u5076\u5c14\u770b\u4e0b\u6f2b\u753b\u4e66\u4e5f\u522b\u6709\u60c5\u8da3",
                "\u62cd\u62cd\u4e00\u65cf\u7684\u5fc5\u5907\uff0c\u8d70\u5230\u54ea\u62cd\u5230\u54ea"},
                {"\u73ab\u7470\u4ee3\u8868\u70ed\u60c5\uff0c\u9002\u5408\u9001\u7ed9\u70ed\u60c5\u4f3c\u706b\u7684\u5973\u751f",
                "\u767e\u5408\u4ee3\u8868\u7eaf\u6d01\uff0c\u9002\u5408\u9001\u7ed9\u6e05\u7eaf\u5982\u6c34\u7684\u5973\u751f",
                "\u5411\u65e5\u8475\u4ee3\u8868\u6d3b\u529b\uff0c\u9002\u5408\u9001\u7ed9\u6d3b\u529b\u56db\u5c04\u7684\u5973\u751f",
                "\u6c34\u4ed9\u4ee3\u8868\u51b0\u51b7\uff0c\u9002\u5408\u9001\u7ed9\u51b7\u82e5\u51b0\u971c\u7684\u5973\u751f",
                "\u96cf\u83ca\u4ee3\u8868\u5929\u771f\uff0c\u9002\u5408\u9001\u7ed9\u5929\u771f\u70c2\u6f2b\u7684\u5973\u751f"},
                {"\u5438\u70df\u6709\u5bb3\u5065\u5eb7\uff0c\u4e0d\u826f\u5c11\u5e74\u4eec\u5374\u7231\u4e4b\u5982\u547d",
                "\u708e\u708e\u590f\u65e5\uff0c\u559d\u4e0a\u4e00\u74f6\u51b0\u51c9\u7684\u5564\u9152\u5e94\u8be5\u4e0d\u9519",
                "\u5c11\u513f\u4e0d\u5b9c\uff0c\u5c11\u513f\u4e0d\u5b9c",
                "\u70ed\u8fa3\u6027\u611f\u7684\u7f8e\u5973\uff0c\u4f60\u4e0d\u55b7\u9f3b\u8840\u624d\u602a",
                "\u7231\u800d\u9177\u7684\u62bd\u70df\u4e00\u65cf\u5e38\u5907\u7684\u6253\u706b\u673a"},
                {"\u73ab\u7470\u82b1\u7684\u79cd\u5b50\uff0c\u53ef\u4ee5\u79cd\u51fa\u73ab\u7470",
                "\u767e\u5408\u82b1\u7684\u79cd\u5b50\uff0c\u53ef\u4ee5\u79cd\u51fa\u767e\u5408",
                "\u5411\u65e5\u8475\u7684\u79cd\u5b50\uff0c\u53ef\u4ee5\u79cd\u51fa\u5411\u65e5\u8475",
                "\u6c34\u4ed9\u82b1\u7684\u79cd\u5b50\uff0c\u53ef\u4ee5\u79cd\u51fa\u6c34\u4ed9",
                "\u96cf\u83ca\u7684\u79cd\u5b50\uff0c\u53ef\u4ee5\u79cd\u51fa\u96cf\u83ca"}};
        // Three plots, so every farm array, loop and plot key works on indexes 0..2.
        watered = new boolean[3];
        fertilized = new boolean[3];
        plotGrowth = new short[3];
        savedGrowth = new short[3];
        plotFlower = new short[3];
        String[] colorNames = {"\u767d\u8272", "\u7ea2\u8272", "\u9ec4\u8272"};
        String[] fruitNames = {"\u6854\u5b50", "\u6a31\u6843", "\u7315\u7334\u6843"};
        wonLastRound = false;
        winCount = 0;
        bets = new int[4];
        holdCounter = 0;
        choosingRecipient = false;
        giftResult = 0;
        giftTarget = 0;
        favorColumn = 0;
        giftDone = false;
        giftShortage = false;
        giftDirUpFlag = true;
        giftDirDownFlag = true;
        returnState = 0;
        // Rows are recipients (giftTarget) and columns are set by applyGift. Columns 0..4 are the
        // flower row and 5..14 the ten gifts. For example, recipient 3 given gift item 4 reads
        // column 9, which is 10, while recipient 0 given the same item reads -5.
        favorTable = new short[][]{{2, 5, 2, 5, 2, 5, 2, 2, 0, -5, -5, 5, -5, 0, 5},
                {5, 2, 5, 2, 2, 5, 2, 2, 2, -5, -5, -2, -2, 5, 10}, {2, 5, 2, 5, 2, 5, 2, 2, 0, -5, -5, 5, -5, 0, 5},
                {5, 2, 5, 2, 2, 2, 2, 2, 2, 10, 5, -5, -5, 2, 2}, {5, 2, 5, 2, 5, 5, 2, 2, 2, -5, -5, -5, 10, 10, 10}};
        lastScene = 0;
        String[] friendNames = {"\u590f\u5e0c", "\u767d\u6708\u6668", "\u767d\u6708\u8bd7", "\u6797\u745c\u742a",
                "\u9676\u592d"};
        // Every recipient starts at favor 0 until load supplies saved values.
        friendFavor = new short[5];
    }

    /**
     * Loads the farm boxes from frame set 8 into the shared rect fields, replacing whatever the
     * previous page left there. paintFarm itself fetches the bounds it draws with through
     * getFrameBounds.
     */
    public static final void initFarmLayout() {
        moneyRect = UiRenderer.getFrameBounds(8, 1);
        listRect1 = UiRenderer.getFrameBounds(8, 2);
        listRect2 = UiRenderer.getFrameBounds(8, 3);
        listRect3 = UiRenderer.getFrameBounds(8, 4);
        listRect4 = UiRenderer.getFrameBounds(8, 5);
        panelRect = UiRenderer.getFrameBounds(8, 6);
        frameRect = UiRenderer.getFrameBounds(8, 7);
        sideRect = UiRenderer.getFrameBounds(8, 8);
        itemRect = UiRenderer.getFrameBounds(8, 9);
        infoRect = UiRenderer.getFrameBounds(8, 10);
        priceRect = UiRenderer.getFrameBounds(8, 11);
        dialogRect = UiRenderer.getFrameBounds(8, 12);
        headerRect = UiRenderer.getFrameBounds(8, 30);
        footerRect = UiRenderer.getFrameBounds(8, 29);
    }

    /**
     * Full craft reset for a new visit: it clears the flags, draws a new target pair, sets the
     * cursor to 0 and loads the craft layout. craftStreak is left as it is, so a streak survives
     * leaving and coming back.
     */
    public static final void initCraft() {
        craftStarted = false;
        craftQuitConfirm = false;
        craftFinished = false;
        craftStep = 0;
        targetFirst = (short) GraphicsUtil.randomBelow(3);
        targetSecond = (short) GraphicsUtil.randomBelow(3);
        chosenFirst = 0;
        chosenSecond = 0;
        craftCursor = 0;
        initCraftLayout();
    }

    /**
     * Starts the next round after a result. The streak is counted here rather than at the moment
     * of success, so the result screen still reads the old streak for its message. At 9 it wraps
     * to 0, which is the round that just earned the bonus. Backing out before a round also comes
     * here, so only a round played to its end (craftStep 3) counts.
     */
    public static final void resetCraftRound() {
        craftFinished = false;
        if (craftStep == 3 && chosenFirst == targetFirst && chosenSecond == targetSecond) {
            if (craftStreak >= 9) {
                craftStreak = 0;
            } else {
                craftStreak++;
            }
        }
        craftStarted = false;
        craftQuitConfirm = false;
        craftStep = 0;
        // A new target pair is drawn every round. craftCursor is not touched here, so the next
        // round starts with the cursor on the last choice.
        targetFirst = (short) GraphicsUtil.randomBelow(3);
        targetSecond = (short) GraphicsUtil.randomBelow(3);
        chosenFirst = 0;
        chosenSecond = 0;
    }

    /**
     * Reads craft keys in priority order. A finished round waits for any key, the stop question
     * takes yes or back, and otherwise the round moves forward. Only one of these three branches
     * runs per frame.
     */
    public static final void updateCraft() {
        if (craftFinished) {
            if (KeyState.hasKeyPressed()) {
                resetCraftRound();
            }
        } else if (craftQuitConfirm) {
            // Yes on the stop question leaves without resetting the round or paying anything.
            // Scene ids 8, 9 and 14 send the game to state 8, and every other scene goes to state
            // 4. gameVars[19] is cleared either way.
            if (KeyState.isPressed(327680)) {
                GameEngine.gameVars[19] = 0;
                if (GameEngine.sceneId != 9 && GameEngine.sceneId != 8 && GameEngine.sceneId != 14) {
                    GameEngine.changeState((byte) 4);
                } else {
                    GameEngine.changeState((byte) 8);
                }
            } else if (KeyState.isPressed(131072)) {
                craftQuitConfirm = false;
            }
        } else {
            // The advance press both starts the round and counts a step. On the first press
            // craftStarted becomes true and craftStep becomes 1 in the same frame. If isPressed
            // still reports that press in the block below, that block finds step 1 and records
            // nothing, so the first part is chosen on the second press and the second part on the
            // third.
            if (KeyState.isPressed(327680)) {
                craftStarted = true;
                craftStep += 1;
            }
            if (craftStarted) {
                // Mask 65 moves the cursor back and 4098 moves it forward through 0..2 with wrap:
                // back from 0 gives 2, and forward from 2 gives 0.
                if (KeyState.isPressed(65)) {
                    craftCursor = (short) ((craftCursor > 0) ? (craftCursor - 1) : 2);
                }
                if (KeyState.isPressed(4098)) {
                    craftCursor = (short) ((craftCursor < 2) ? (craftCursor + 1) : 0);
                }
                if (KeyState.isPressed(327680)) {
                    // Step 2 records the first pick. Step 3 records the second pick and scores the
                    // round in the same frame, so the result appears on the very next paint.
                    if (craftStep == 2) {
                        chosenFirst = craftCursor;
                    }
                    if (craftStep == 3) {
                        chosenSecond = craftCursor;
                        craftFinished = true;
                        // Both parts must match. A win pays 30, plus 200 when the streak is
                        // already 9 or more, which makes 230 in all. A loss takes one from
                        // gameVars[2] and sets the streak to 0 at once, while a win's streak
                        // increase waits for resetCraftRound.
                        if (chosenFirst == targetFirst && chosenSecond == targetSecond) {
                            money += 30;
                            if (craftStreak >= 9) {
                                money += 200;
                            }
                        } else {
                            GameEngine.gameVars[2] -= 1;
                            craftStreak = 0;
                        }
                    }
                }
                // Back during a started round only raises the stop question. The round keeps its
                // state behind it, and back on the question takes the player straight back into
                // the round.
                if (KeyState.isPressed(131072)) {
                    craftQuitConfirm = true;
                }
            } else {
                // Back before the round starts leaves the screen at once. resetCraftRound runs
                // first so the next visit finds new targets, then the same scene check as the stop
                // question picks state 8 or 4.
                if (KeyState.isPressed(131072)) {
                    resetCraftRound();
                    GameEngine.gameVars[19] = 0;
                    if (GameEngine.sceneId != 9 && GameEngine.sceneId != 8 && GameEngine.sceneId != 14) {
                        GameEngine.changeState((byte) 4);
                    } else {
                        GameEngine.changeState((byte) 8);
                    }
                }
            }
        }
    }

    /**
     * Loads the craft boxes from frame set 10. paintCraft reads backRect and headerRect from here
     * and fetches its other boxes directly.
     */
    public static final void initCraftLayout() {
        listRect2 = UiRenderer.getFrameBounds(10, 2);
        listRect3 = UiRenderer.getFrameBounds(10, 4);
        backRect = UiRenderer.getFrameBounds(10, 1);
        headerRect = UiRenderer.getFrameBounds(10, 17);
    }

    /**
     * Starts a new betting round. It clears the phases and bets, resets the cursor and step
     * counters, sets betUnit and the four payout rates, and reloads the lottery layout.
     * updateLottery also calls it after every result, so stakes left in bets are dropped without a
     * refund; they were paid for when they were placed.
     */
    public static final void initLottery() {
        spinning = false;
        payoutDone = false;
        spinFinished = false;
        for (int i = 0; i < 4; i++) {
            bets[i] = 0;
        }
        spinStep = 0;
        spinTick = 0;
        prizeSlot = 0;
        betCursor = 0;
        betUnit = 10;
        applePayout = 30;
        cherryPayout = 30;
        strawberryPayout = 50;
        peachPayout = 50;
        initLotteryLayout();
        // A win flagged by the last round is counted only here, so winCount is one round behind
        // the result screen.
        if (wonLastRound) {
            winCount++;
            wonLastRound = false;
        }
    }

    /**
     * Gives back every stake still on the table, bets[i] * betUnit per fruit. For example, bets
     * {3, 0, 12, 0} with betUnit 10 returns 150. bets itself is left as is; initLottery clears it
     * on the next visit.
     */
    public static final void refundBets() {
        for (int i = 0; i < 4; i++) {
            money += bets[i] * betUnit;
        }
    }

    /**
     * Lottery keys. During a spin the only thing done here is resetting the hold counter; the spin
     * itself moves forward in paintLottery. After the result, any key starts a new round through
     * initLottery.
     */
    public static final void updateLottery() {
        if (spinFinished) {
            if (KeyState.hasKeyPressed()) {
                initLottery();
            }
        } else {
            // Any new key event starts the hold counter again from 0, so each fresh press begins
            // with single-unit steps.
            if (KeyState.hasKeyPressed()) {
                holdCounter = 0;
            }
            if (!spinning) {
                // Mask 260 moves betCursor back and 1032 moves it forward through 0..3 with wrap.
                if (KeyState.isPressed(260)) {
                    betCursor = (short) ((betCursor > 0) ? (betCursor - 1) : 3);
                }
                if (KeyState.isPressed(1032)) {
                    betCursor = (short) ((betCursor < 3) ? (betCursor + 1) : 0);
                }
                // 按住越久，每次加减的注数越大
                if (KeyState.isPressed(65) || KeyState.isKeyDown(65)) {
                    // Adding stakes: each counted frame takes the largest step whose hold
                    // threshold has been passed and whose cost money covers, and falls back to
                    // smaller steps otherwise. For example, with betUnit 10, money 5000 and
                    // holdCounter 25, 1000 units would cost 10000, so 10 units are added for 100.
                    holdCounter++;
                    if (holdCounter > 30 && money >= betUnit * 100000) {
                        bets[betCursor] += 100000;
                        money -= betUnit * 100000;
                    } else if (holdCounter > 20 && money >= betUnit * 1000) {
                        bets[betCursor] += 1000;
                        money -= betUnit * 1000;
                    } else if (holdCounter > 10 && money >= betUnit * 10) {
                        bets[betCursor] += 10;
                        money -= betUnit * 10;
                    } else if (money >= betUnit) {
                        bets[betCursor] += 1;
                        money -= betUnit;
                    }
                }
                // Removing stakes works the same way in reverse, but a step only applies while the
                // bet is strictly greater than the step. With 10 units on a fruit and a long hold,
                // the 10-step does not fire, so units come off one at a time down to 0.
                if (KeyState.isPressed(4098) || KeyState.isKeyDown(4098)) {
                    holdCounter++;
                    if (holdCounter > 30 && bets[betCursor] > 100000) {
                        bets[betCursor] -= 100000;
                        money += betUnit * 100000;
                    } else if (holdCounter > 20 && bets[betCursor] > 1000) {
                        bets[betCursor] -= 1000;
                        money += betUnit * 1000;
                    } else if (holdCounter > 10 && bets[betCursor] > 10) {
                        bets[betCursor] -= 10;
                        money += betUnit * 10;
                    } else if (bets[betCursor] > 0) {
                        bets[betCursor] -= 1;
                        money += betUnit;
                    }
                }
                // A spin needs at least one bet above 0. If randomBelow(8) returns 0..7, the spin
                // runs 17 to 24 steps, more than two full turns of the eight cells. The light is
                // set back to the first ring cell, and after three counted wins the target is
                // drawn again and winCount starts from 0.
                if (KeyState.isPressed(327680) && !spinning
                        && (bets[0] > 0 || bets[1] > 0 || bets[2] > 0 || bets[3] > 0)) {
                    spinning = true;
                    spinTarget = (short) (GraphicsUtil.randomBelow(8) + 17);
                    moneyRect = ringRectF;
                    if (winCount >= 3) {
                        spinTarget = (short) (GraphicsUtil.randomBelow(8) + 17);
                        winCount = 0;
                    }
                }
                // Back is only read before a spin. It returns every stake on the table, clears
                // gameVars[19] and leaves to state 4.
                if (KeyState.isPressed(131072)) {
                    refundBets();
                    GameEngine.gameVars[19] = 0;
                    GameEngine.changeState((byte) 4);
                }
            }
        }
    }

    /**
     * In the lottery, listRect3 shows money. listRect4, panelRect, frameRect and sideRect show the
     * four bets. itemRect, infoRect, priceRect and dialogRect are the four fruit boxes the cursor
     * moves over. ringRectF down to ringRectA, then footerRect and headerRect, are the eight ring
     * cells in spin order.
     */
    public static final void initLotteryLayout() {
        listRect1 = UiRenderer.getFrameBounds(9, 4);
        listRect2 = UiRenderer.getFrameBounds(9, 2);
        listRect3 = UiRenderer.getFrameBounds(9, 3);
        listRect4 = UiRenderer.getFrameBounds(9, 22);
        panelRect = UiRenderer.getFrameBounds(9, 23);
        frameRect = UiRenderer.getFrameBounds(9, 24);
        sideRect = UiRenderer.getFrameBounds(9, 25);
        itemRect = UiRenderer.getFrameBounds(9, 16);
        infoRect = UiRenderer.getFrameBounds(9, 17);
        priceRect = UiRenderer.getFrameBounds(9, 18);
        dialogRect = UiRenderer.getFrameBounds(9, 19);
        // backRect is the message panel: it holds the selected fruit's odds before a spin and the
        // win or loss text after it.
        backRect = UiRenderer.getFrameBounds(9, 20);
        headerRect = UiRenderer.getFrameBounds(9, 8);
        footerRect = UiRenderer.getFrameBounds(9, 9);
        ringRectA = UiRenderer.getFrameBounds(9, 10);
        ringRectB = UiRenderer.getFrameBounds(9, 11);
        ringRectC = UiRenderer.getFrameBounds(9, 12);
        ringRectD = UiRenderer.getFrameBounds(9, 13);
        ringRectE = UiRenderer.getFrameBounds(9, 14);
        ringRectF = UiRenderer.getFrameBounds(9, 15);
    }

    /**
     * Resets the gift state for a new visit. Because returnState goes back to 0, backing out
     * without giving anything sets gameVars[19] to 0.
     */
    public static final void initGift() {
        returnState = 0;
        choosingRecipient = false;
        giftTarget = 0;
        giftResult = 0;
        favorColumn = 0;
        giftItem = 0;
        giftCategory = 0;
        giftDirUpFlag = true;
        giftDirDownFlag = true;
        giftDone = false;
        giftShortage = false;
        initGiftLayout();
    }

    /**
     * Called once per gift, after the item count has been lowered. In mode 5 the column is
     * giftItem for flowers (category 1) and giftItem + 5 for gifts (category 0), so gift item 7
     * reads column 12. The change is added straight to friendFavor. In any other mode only the
     * item index is kept, for updateGift to map.
     */
    public static final void applyGift() {
        if (GameEngine.gameVars[19] == 5) {
            if (giftCategory == 1) {
                favorColumn = giftItem;
            } else {
                favorColumn = (short) (giftItem + 5);
            }
            giftResult = favorTable[giftTarget][favorColumn];
            friendFavor[giftTarget] += giftResult;
        } else {
            giftResult = giftItem;
        }
    }

    /**
     * Gift keys in priority order: first a finished gift is acknowledged, then a shortage, then
     * either the item list or the recipient prompt reads keys.
     */
    public static final void updateGift() {
        if (giftDone && KeyState.hasKeyPressed()) {
            // Outside mode 6, acknowledging a gift keeps the player on the screen. It records
            // which return value to use, 12..16 for recipients 0..4, and clears giftDone, leaving
            // the recipient prompt open for another gift or for backing out.
            if (GameEngine.gameVars[19] != 6) {
                switch (giftTarget) {
                    case 0:
                        returnState = 12;
                        break;
                    case 1:
                        returnState = 13;
                        break;
                    case 2:
                        returnState = 14;
                        break;
                    case 3:
                        returnState = 15;
                        break;
                    case 4:
                        returnState = 16;
                        break;
                    default:
                        break;
                }
                giftDone = false;
                return;
            }
            // In mode 6 the given item's index 0..4 becomes gameVars[19] 7..11, so item 3 gives
            // 10, and the screen closes to state 4 at once.
            switch (giftResult) {
                case 0:
                    GameEngine.gameVars[19] = 7;
                    break;
                case 1:
                    GameEngine.gameVars[19] = 8;
                    break;
                case 2:
                    GameEngine.gameVars[19] = 9;
                    break;
                case 3:
                    GameEngine.gameVars[19] = 10;
                    break;
                case 4:
                    GameEngine.gameVars[19] = 11;
                    break;
                default:
                    break;
            }
            GameEngine.changeState((byte) 4);
            return;
        }
        // Any key after a shortage goes back to the item list, not to the recipient prompt.
        if (giftShortage && KeyState.hasKeyPressed()) {
            giftShortage = false;
            choosingRecipient = false;
        } else if (!choosingRecipient) {
            // Only mode 5 lets the category change, between 0 and 1 with wrap, and each change
            // puts the item back to 0. Other modes fix the category at 2, the five-item row.
            if (GameEngine.gameVars[19] == 5) {
                if (KeyState.isPressed(4)) {
                    giftCategory = (short) ((giftCategory > 0) ? (giftCategory - 1) : 1);
                    giftItem = 0;
                }
                if (KeyState.isPressed(8)) {
                    giftCategory = (short) ((giftCategory < 1) ? (giftCategory + 1) : 0);
                    giftItem = 0;
                }
            } else {
                giftCategory = 2;
            }
            // An up press moves the item back, wrapping to the row's last entry (9 for category 0,
            // 4 otherwise), and sets giftDirUpFlag so paintGift keeps the cursor in list row two.
            if (KeyState.isPressed(1)) {
                if (!giftDirUpFlag) {
                    giftDirUpFlag = !giftDirUpFlag;
                    giftDirDownFlag = false;
                } else {
                    giftDirDownFlag = true;
                }
                if (giftItem > 0) {
                    giftItem--;
                } else {
                    switch (giftCategory) {
                        case 0:
                            giftItem = 9;
                            break;
                        case 1:
                            giftItem = 4;
                            break;
                        case 2:
                            giftItem = 4;
                            break;
                        default:
                            break;
                    }
                }
            }
            // A down press clears giftDirUpFlag so the cursor is drawn in row three. The item
            // moves forward while it is at most limit - 1 and otherwise wraps, so item 4 in a
            // five-item row goes to 0.
            if (KeyState.isPressed(2)) {
                if (giftDirUpFlag) {
                    giftDirUpFlag = !giftDirUpFlag;
                    giftDirDownFlag = false;
                } else {
                    giftDirDownFlag = true;
                }
                switch (giftCategory) {
                    case 0:
                        giftItem = (short) ((giftItem <= 8) ? (giftItem + 1) : 0);
                        break;
                    case 1:
                        giftItem = (short) ((giftItem <= 3) ? (giftItem + 1) : 0);
                        break;
                    case 2:
                        giftItem = (short) ((giftItem <= 3) ? (giftItem + 1) : 0);
                        break;
                    default:
                        break;
                }
            }
            // Confirm moves on to the recipient prompt without checking stock; stock is only
            // checked when the gift is actually given.
            if (KeyState.isPressed(327680)) {
                choosingRecipient = true;
            }
            // Back from the item list leaves with returnState, which is 0 unless a gift earlier in
            // this visit set it to 12..16.
            if (KeyState.isPressed(131072)) {
                GameEngine.gameVars[19] = returnState;
                GameEngine.changeState((byte) 4);
            }
        } else {
            // Only mode 5 offers a choice of recipient, 0..4 with wrap. In other modes giftTarget
            // stays at the 0 that initGift set.
            if (GameEngine.gameVars[19] == 5) {
                if (KeyState.isPressed(4)) {
                    giftTarget = (short) ((giftTarget > 0) ? (giftTarget - 1) : 4);
                }
                if (KeyState.isPressed(8)) {
                    giftTarget = (short) ((giftTarget < 4) ? (giftTarget + 1) : 0);
                }
            }
            // Giving lowers the chosen item's count by one before applyGift runs. With a count of
            // 0 it only raises the shortage popup, and neither the inventory nor any favor
            // changes.
            if (KeyState.isPressed(327680)) {
                if (inventory[giftCategory][giftItem] > 0) {
                    inventory[giftCategory][giftItem]--;
                    applyGift();
                    giftDone = true;
                } else {
                    giftShortage = true;
                }
            }
            // Back returns to the item list and keeps the current item.
            if (KeyState.isPressed(131072)) {
                choosingRecipient = false;
            }
        }
    }

    /**
     * Loads the same boxes as the bag layout: frame set 7, with the picker panel from set 5 and
     * the popup from set 0.
     */
    private static void initGiftLayout() {
        moneyRect = UiRenderer.getFrameBounds(7, 10);
        listRect1 = UiRenderer.getFrameBounds(7, 17);
        listRect2 = UiRenderer.getFrameBounds(7, 18);
        listRect3 = UiRenderer.getFrameBounds(7, 19);
        listRect4 = UiRenderer.getFrameBounds(7, 20);
        panelRect = UiRenderer.getFrameBounds(5, 2);
        frameRect = UiRenderer.getFrameBounds(7, 3);
        sideRect = UiRenderer.getFrameBounds(7, 4);
        itemRect = UiRenderer.getFrameBounds(7, 5);
        infoRect = UiRenderer.getFrameBounds(7, 21);
        priceRect = UiRenderer.getFrameBounds(7, 22);
        dialogRect = UiRenderer.getFrameBounds(0, 1);
        headerRect = UiRenderer.getFrameBounds(7, 1);
        footerRect = UiRenderer.getFrameBounds(7, 25);
    }

    /**
     * Maps the scene number in gameVars[23] to a (stageLevel, stageIndex) pair. It only does so
     * when that number differs from lastScene or either stage value is still 0, so repeated calls
     * within one scene change nothing. For example, scene 11 gives level 4, index 1. Every
     * recompute also sets gameVars[18] to 3, including for scene numbers outside 0..27, which
     * leave the pair unchanged.
     */
    public static final void updateStage() {
        if ((lastScene != GameEngine.gameVars[23]) || ((stageLevel == 0) || (stageIndex == 0))) {
            lastScene = GameEngine.gameVars[23];
            switch (lastScene) {
                case 0:
                    stageLevel = 2;
                    stageIndex = 22;
                    break;
                case 1:
                    stageLevel = 2;
                    stageIndex = 25;
                    break;
                case 2:
                    stageLevel = 3;
                    stageIndex = 2;
                    break;
                case 3:
                    stageLevel = 3;
                    stageIndex = 5;
                    break;
                case 4:
                    stageLevel = 3;
                    stageIndex = 10;
                    break;
                case 5:
                    stageLevel = 3;
                    stageIndex = 12;
                    break;
                case 6:
                    stageLevel = 3;
                    stageIndex = 18;
                    break;
                case 7:
                    stageLevel = 3;
                    stageIndex = 20;
                    break;
                case 8:
                    stageLevel = 3;
                    stageIndex = 22;
                    break;
                case 9:
                    stageLevel = 3;
                    stageIndex = 27;
                    break;
                case 10:
                    stageLevel = 3;
                    stageIndex = 28;
                    break;
                case 11:
                    stageLevel = 4;
                    stageIndex = 1;
                    break;
                case 12:
                    stageLevel = 4;
                    stageIndex = 7;
                    break;
                case 13:
                    stageLevel = 4;
                    stageIndex = 8;
                    break;
                case 14:
                    stageLevel = 4;
                    stageIndex = 15;
                    break;
                case 15:
                    stageLevel = 4;
                    stageIndex = 16;
                    break;
                case 16:
                    stageLevel = 4;
                    stageIndex = 18;
                    break;
                case 17:
                    stageLevel = 4;
                    stageIndex = 21;
                    break;
                case 18:
                    stageLevel = 4;
                    stageIndex = 25;
                    break;
                case 19:
                    stageLevel = 5;
                    stageIndex = 1;
                    break;
                case 20:
                    stageLevel = 5;
                    stageIndex = 3;
                    break;
                case 21:
                    stageLevel = 5;
                    stageIndex = 6;
                    break;
                case 22:
                    stageLevel = 5;
                    stageIndex = 9;
                    break;
                case 23:
                    stageLevel = 5;
                    stageIndex = 13;
                    break;
                case 24:
                    stageLevel = 5;
                    stageIndex = 18;
                    break;
                case 25:
                    stageLevel = 5;
                    stageIndex = 20;
                    break;
                case 26:
                    stageLevel = 5;
                    stageIndex = 24;
                    break;
                case 27:
                    stageLevel = 5;
                    stageIndex = 27;
                    break;
                default:
                    break;
            }
            GameEngine.gameVars[18] = 3;
        }
    }

    /**
     * Runs one frame of key handling for the current page. Page ids with no case in updatePage do
     * nothing.
     */
    public static final void update() {
        updatePage(currentPage);
    }

    /**
     * Runs the init of the page being opened. Pages 5, 8, 9, 10 and 13 first load a background
     * from GameEngine.backgroundNames. Each entry into the farm, lottery or craft screen lowers
     * gameVars[32] by 5, 10 or 10. Page 4 has no init. openPage also calls this when returning to
     * a page already on the stack, so going back to a page resets it just as a first visit does.
     */
    private static void enterPage(int page) {
        switch (page) {
            case 1:
                initMenu();
                break;
            case 2:
                initBag();
                break;
            case 5:
                GameEngine.backgroundImage = GraphicsUtil.loadImage(GameEngine.backgroundNames[2]);
                initShop();
                break;
            case 6:
                initProfile();
                break;
            case 8:
                GameEngine.backgroundImage = GraphicsUtil.loadImage(GameEngine.backgroundNames[6]);
                initFarm();
                GameEngine.gameVars[32] -= 5;
                break;
            case 9:
                GameEngine.backgroundImage = GraphicsUtil.loadImage(GameEngine.backgroundNames[3]);
                initLottery();
                GameEngine.gameVars[32] -= 10;
                break;
            case 10:
                GameEngine.backgroundImage = GraphicsUtil.loadImage(GameEngine.backgroundNames[2]);
                initCraft();
                GameEngine.gameVars[32] -= 10;
                break;
            case 13:
                GameEngine.backgroundImage = GraphicsUtil.loadImage(GameEngine.backgroundNames[7]);
                initGift();
                break;
            default:
                break;
        }
    }

    /**
     * Sets the shared font, then paints the page at the top of historyStack. historyIndex must
     * already be 0 or more, so openPage has to run before the first paint.
     */
    public static final void paint(javax.microedition.lcdui.Graphics graphics) throws IOException {
        graphics.setFont(GameEngine.font);
        paintPage(graphics, historyStack[historyIndex]);
    }

    /**
     * Page ids match updatePage. Any other id paints nothing.
     */
    private static void paintPage(javax.microedition.lcdui.Graphics graphics, int page) throws IOException {
        switch (page) {
            case 1:
                paintMenu(graphics);
                break;
            case 2:
                paintBag(graphics);
                break;
            case 4:
                paintCalendar(graphics);
                break;
            case 5:
                paintShop(graphics);
                break;
            case 6:
                paintProfile(graphics);
                break;
            case 8:
                paintFarm(graphics);
                break;
            case 9:
                paintLottery(graphics);
                break;
            case 10:
                paintCraft(graphics);
                break;
            case 13:
                paintGift(graphics);
                break;
            default:
                break;
        }
    }

    /**
     * Reads in exactly the order save writes: money, stageLevel, stageIndex, lastScene, then the
     * inventory table and the three short arrays. Changing the order in only one of the two
     * methods breaks existing saves. plotGrowth is not read here; initFarm copies it from
     * savedGrowth on the next farm visit.
     */
    public static final void load(DataInputStream stream) throws IOException {
        money = stream.readInt();
        stageLevel = stream.readShort();
        stageIndex = stream.readShort();
        lastScene = stream.readShort();
        inventory = GraphicsUtil.readIntArrays(stream);
        savedGrowth = GraphicsUtil.readShortArray(stream);
        plotFlower = GraphicsUtil.readShortArray(stream);
        friendFavor = GraphicsUtil.readShortArray(stream);
    }

    /**
     * Writes savedGrowth rather than plotGrowth, so farm work during a visit is only stored once
     * growPlants has run on leaving the farm.
     */
    public static final void save(DataOutputStream stream) throws IOException {
        stream.writeInt(money);
        stream.writeShort(stageLevel);
        stream.writeShort(stageIndex);
        stream.writeShort(lastScene);
        GraphicsUtil.writeIntArrays(inventory, stream);
        GraphicsUtil.writeShortArray(savedGrowth, stream);
        GraphicsUtil.writeShortArray(plotFlower, stream);
        GraphicsUtil.writeShortArray(friendFavor, stream);
    }

    /**
     * Brings the cursor back to 0 if it was left above the menu's last entry, 2.
     */
    public static final void initMenu() {
        if (menuIndex > 2) {
            menuIndex = 0;
        }
    }

    /**
     * Page ids match paintPage, so any page that is painted also gets key handling. Page 4 has
     * keys and paint but no init.
     */
    private static void updatePage(int page) {
        switch (page) {
            case 1:
                updateMenu();
                break;
            case 2:
                updateBag();
                break;
            case 4:
                updateCalendar();
                break;
            case 5:
                updateShop();
                break;
            case 6:
                updateProfile();
                break;
            case 8:
                updateFarm();
                break;
            case 9:
                updateLottery();
                break;
            case 10:
                updateCraft();
                break;
            case 13:
                updateGift();
                break;
            default:
                break;
        }
    }

    /**
     * Draws a backdrop box, the menu frame for the current menuIndex (0..2) and the bottom prompt
     * that the other pages share.
     */
    public static final void paintMenu(javax.microedition.lcdui.Graphics graphics) throws IOException {
        tempRect = UiRenderer.getFrameBounds(1, 8);
        GraphicsUtil.fillRect(graphics, tempRect[0], tempRect[1], tempRect[2], tempRect[3], -1725430744);
        UiRenderer.drawAnimationOffset(graphics, UiRenderer.mainSprite, 1, menuIndex, 1, 9);
        UiRenderer.drawAnimationOffset(graphics, UiRenderer.selectSprite, 0, 1, 8, 28);
    }

    /**
     * Draws one of two fixed sprites, chosen by entry 0 or 1. Any other value draws nothing.
     */
    public static final void paintEntry(javax.microedition.lcdui.Graphics graphics, int entry) throws IOException {
        switch (entry) {
            case 0:
                UiRenderer.drawSpriteAt(graphics, 1, 0, 5);
                break;
            case 1:
                UiRenderer.drawSpriteAt(graphics, 0, 0, 2);
                break;
            default:
                break;
        }
    }

    /**
     * Moves to a page through the history stack. If the page is already on the stack, everything
     * above it is dropped by moving historyIndex down to it; otherwise the page is pushed. For
     * example, [1, 2] with openPage(1) becomes [1], and [1] with openPage(6) becomes [1, 6]. A
     * page never appears twice, so the depth is at most the number of distinct ids opened, which
     * must fit the 15 slots.
     */
    public static final void openPage(int page) {
        boolean found = false;
        int i = 0;
        while (i <= historyIndex) {
            if (historyStack[i] != page) {
                i++;
                continue;
            }
            found = true;
            historyIndex = i;
            currentPage = historyStack[historyIndex];
            break;
        }
        if (!found) {
            currentPage = page;
            historyIndex++;
            historyStack[historyIndex] = currentPage;
        }
        // The page init runs on every call, including a return to a page already on the stack.
        enterPage(currentPage);
        // The digit image is loaded only once. If loading fails, the exception is swallowed,
        // coinImage stays null and the next openPage tries again.
        if (coinImage == null) {
            try {
                coinImage = javax.microedition.lcdui.Image.createImage("/bin/shuzi.png");
            } catch (Exception ex) {
            }
        }
    }

    /**
     * GameEngine.refreshDate runs on every frame before drawing, and stageLevel - 2 picks the
     * calendar frame.
     */
    public static final void paintCalendar(javax.microedition.lcdui.Graphics graphics) throws IOException {
        GameEngine.refreshDate();
        tempRect = UiRenderer.getFrameBounds(4, 8);
        GraphicsUtil.fillRect(graphics, tempRect[0], tempRect[1], tempRect[2], tempRect[3], -1725430744);
        UiRenderer.drawAnimationOffset(graphics, UiRenderer.mainSprite, 4, stageLevel - 2, 4, 9);
        UiRenderer.drawAnimationOffset(graphics, UiRenderer.selectSprite, 0, 1, 8, 28);
    }

    /**
     * Draws the current friend's portrait frame, favor value and wrapped info text. UiRenderer
     * builds the text layout again whenever initProfile or a friend change sets needsLayout and
     * clears wrappedLines.
     */
    public static final void paintProfile(javax.microedition.lcdui.Graphics graphics) throws IOException {
        GraphicsUtil.fillRect(graphics, listRect1[0], listRect1[1], listRect1[2], listRect1[3], -1725430744);
        UiRenderer.drawAnimationOffset(graphics, UiRenderer.mainSprite, 7, friendIndex, 6, 4);
        GraphicsUtil.drawShadowedText(graphics, "好感度：" + friendFavor[friendIndex], listRect4[0] + 5, listRect4[1], 20, 16764672, 9262607);
        UiRenderer.drawWrappedText(graphics, friendInfo[friendIndex], 6, 7, -1, -1, -1, -1, 16764672, 9262607, 0);
        UiRenderer.drawAnimationOffset(graphics, UiRenderer.selectSprite, 0, 1, 8, 28);
    }

    /**
     * Paints the bag list: category tab, item sprite, description, owned count, money and four
     * rows. The row window starts one item above the cursor while dirUpFlag is true and two above
     * while it is false, with indexes wrapped modulo the row length. For example, cursor 0 in the
     * ten-item row with dirUpFlag false shows items 8, 9, 0, 1.
     */
    public static final void paintBag(javax.microedition.lcdui.Graphics graphics) throws IOException {
        if (!friendDialogOpen) {
            GraphicsUtil.fillRect(graphics, headerRect[0], headerRect[1], headerRect[2], headerRect[3], -1725430744);
            UiRenderer.drawAnimationOffset(graphics, UiRenderer.mainSprite, 8, 0, 7, 6);
            UiRenderer.drawIcon(graphics, 7, 15);
            UiRenderer.drawAnimationOffset(graphics, UiRenderer.mainSprite, 9, menuCategory, 7, 16);
            UiRenderer.drawAnimationOffset(graphics, UiRenderer.itemSprite, menuCategory, menuItem, 7, 11);
            graphics.setColor(-1725430744);
            graphics.fillRect(itemRect[0], itemRect[1], itemRect[2], itemRect[3]);
            UiRenderer.drawCenteredText(graphics, itemDescs[menuCategory][menuItem], 7, 5, 16764672, 9262607, 0);
            graphics.setColor(3024409);
            GraphicsUtil.drawShadowedText(graphics, "现有" + inventory[menuCategory][menuItem] + "个", infoRect[0] + 10, infoRect[1], 20, 16764672, 9262607);
            graphics.setColor(3024409);
            int categoryItemCount = 0;
            // These row lengths have to match itemNames: 10 for category 0 and 5 for the others.
            // The modulo below depends on them.
            switch (menuCategory) {
                case 0:
                    categoryItemCount = 10;
                    break;
                case 1:
                    categoryItemCount = 5;
                    break;
                case 2:
                    categoryItemCount = 5;
                    break;
                case 3:
                    categoryItemCount = 5;
                    break;
                default:
                    break;
            }
            if (dirUpFlag) {
                if (dirDownFlag) {
                    visibleName1 = itemNames[menuCategory][(menuItem - 1 + categoryItemCount) % categoryItemCount];
                    visibleName2 = itemNames[menuCategory][(menuItem + 0 + categoryItemCount) % categoryItemCount];
                    visibleName3 = itemNames[menuCategory][(menuItem + 1 + categoryItemCount) % categoryItemCount];
                    visibleName4 = itemNames[menuCategory][(menuItem + 2 + categoryItemCount) % categoryItemCount];
                    visibleOwned1 = inventory[menuCategory][(menuItem - 1 + categoryItemCount) % categoryItemCount] > 0;
                    visibleOwned2 = inventory[menuCategory][(menuItem + 0 + categoryItemCount) % categoryItemCount] > 0;
                    visibleOwned3 = inventory[menuCategory][(menuItem + 1 + categoryItemCount) % categoryItemCount] > 0;
                    visibleOwned4 = inventory[menuCategory][(menuItem + 2 + categoryItemCount) % categoryItemCount] > 0;
                    // The highlight bar is filled over the row that holds the cursor, frame 18 for
                    // row two or frame 19 for row three. It is drawn before the names so the text
                    // sits on top of it.
                    tempRect = UiRenderer.getFrameBounds(7, 18);
                    graphics.setColor(5788332);
                    graphics.fillRect(tempRect[0], tempRect[1], tempRect[2], tempRect[3]);
                } else {
                    visibleName1 = itemNames[menuCategory][(menuItem - 1 + categoryItemCount) % categoryItemCount];
                    visibleName2 = itemNames[menuCategory][(menuItem + 0 + categoryItemCount) % categoryItemCount];
                    visibleName3 = itemNames[menuCategory][(menuItem + 1 + categoryItemCount) % categoryItemCount];
                    visibleName4 = itemNames[menuCategory][(menuItem + 2 + categoryItemCount) % categoryItemCount];
                    visibleOwned1 = inventory[menuCategory][(menuItem - 1 + categoryItemCount) % categoryItemCount] > 0;
                    visibleOwned2 = inventory[menuCategory][(menuItem + 0 + categoryItemCount) % categoryItemCount] > 0;
                    visibleOwned3 = inventory[menuCategory][(menuItem + 1 + categoryItemCount) % categoryItemCount] > 0;
                    visibleOwned4 = inventory[menuCategory][(menuItem + 2 + categoryItemCount) % categoryItemCount] > 0;
                    tempRect = UiRenderer.getFrameBounds(7, 18);
                    graphics.setColor(5788332);
                    graphics.fillRect(tempRect[0], tempRect[1], tempRect[2], tempRect[3]);
                }
            } else if (dirDownFlag) {
                visibleName1 = itemNames[menuCategory][(menuItem - 2 + categoryItemCount) % categoryItemCount];
                visibleName2 = itemNames[menuCategory][(menuItem - 1 + categoryItemCount) % categoryItemCount];
                visibleName3 = itemNames[menuCategory][(menuItem + 0 + categoryItemCount) % categoryItemCount];
                visibleName4 = itemNames[menuCategory][(menuItem + 1 + categoryItemCount) % categoryItemCount];
                visibleOwned1 = inventory[menuCategory][(menuItem - 2 + categoryItemCount) % categoryItemCount] > 0;
                visibleOwned2 = inventory[menuCategory][(menuItem - 1 + categoryItemCount) % categoryItemCount] > 0;
                visibleOwned3 = inventory[menuCategory][(menuItem + 0 + categoryItemCount) % categoryItemCount] > 0;
                visibleOwned4 = inventory[menuCategory][(menuItem + 1 + categoryItemCount) % categoryItemCount] > 0;
                tempRect = UiRenderer.getFrameBounds(7, 19);
                graphics.setColor(5788332);
                graphics.fillRect(tempRect[0], tempRect[1], tempRect[2], tempRect[3]);
            } else {
                visibleName1 = itemNames[menuCategory][(menuItem - 2 + categoryItemCount) % categoryItemCount];
                visibleName2 = itemNames[menuCategory][(menuItem - 1 + categoryItemCount) % categoryItemCount];
                visibleName3 = itemNames[menuCategory][(menuItem + 0 + categoryItemCount) % categoryItemCount];
                visibleName4 = itemNames[menuCategory][(menuItem + 1 + categoryItemCount) % categoryItemCount];
                visibleOwned1 = inventory[menuCategory][(menuItem - 2 + categoryItemCount) % categoryItemCount] > 0;
                visibleOwned2 = inventory[menuCategory][(menuItem - 1 + categoryItemCount) % categoryItemCount] > 0;
                visibleOwned3 = inventory[menuCategory][(menuItem + 0 + categoryItemCount) % categoryItemCount] > 0;
                visibleOwned4 = inventory[menuCategory][(menuItem + 1 + categoryItemCount) % categoryItemCount] > 0;
                tempRect = UiRenderer.getFrameBounds(7, 19);
                graphics.setColor(5788332);
                graphics.fillRect(tempRect[0], tempRect[1], tempRect[2], tempRect[3]);
            }
            // Money is drawn with the digit strip inside moneyRect, which the bag layout loaded.
            GraphicsUtil.drawDigits(graphics, coinImage, money + "", moneyRect, 5, 8, 0);
            if (visibleOwned1) {
                GraphicsUtil.drawShadowedText(graphics, visibleName1, listRect1[0] + 8, listRect1[1] + 3, 20, 16764672, 9262607);
            } else {
                GraphicsUtil.drawShadowedText(graphics, visibleName1, listRect1[0] + 8, listRect1[1] + 3, 20, 8421504, 16777215);
            }
            if (visibleOwned2) {
                GraphicsUtil.drawShadowedText(graphics, visibleName2, listRect2[0] + 8, listRect2[1] + 3, 20, 16764672, 9262607);
            } else {
                GraphicsUtil.drawShadowedText(graphics, visibleName2, listRect2[0] + 8, listRect2[1] + 3, 20, 8421504, 16777215);
            }
            if (visibleOwned3) {
                GraphicsUtil.drawShadowedText(graphics, visibleName3, listRect3[0] + 8, listRect3[1] + 3, 20, 16764672, 9262607);
            } else {
                GraphicsUtil.drawShadowedText(graphics, visibleName3, listRect3[0] + 8, listRect3[1] + 3, 20, 8421504, 16777215);
            }
            if (visibleOwned4) {
                GraphicsUtil.drawShadowedText(graphics, visibleName4, listRect4[0] + 8, listRect4[1] + 3, 20, 16764672, 9262607);
            } else {
                GraphicsUtil.drawShadowedText(graphics, visibleName4, listRect4[0] + 8, listRect4[1] + 3, 20, 8421504, 16777215);
            }
        }
        UiRenderer.drawAnimationOffset(graphics, UiRenderer.selectSprite, 0, 1, 8, 28);
    }

    /**
     * Painting follows the shop phases: the mode picker while no mode is chosen, the item list
     * once one is, and the trade popup drawn last, on top.
     */
    public static final void paintShop(javax.microedition.lcdui.Graphics graphics) throws IOException {
        if (GameEngine.backgroundImage != null) {
            graphics.drawImage(GameEngine.backgroundImage, 120, 160, 3);
        }
        if (!shopModeChosen) {
            UiRenderer.drawIcon(graphics, 5, 1);
            GraphicsUtil.fillRect(graphics, panelRect[0], panelRect[1], panelRect[2], panelRect[3], -1725430744);
            UiRenderer.drawAnimationOffset(graphics, UiRenderer.mainSprite, 6, shopMode, 5, 4);
        }
        if (shopListOpen) {
            GraphicsUtil.fillRect(graphics, headerRect[0], headerRect[1], headerRect[2], headerRect[3], -1725430744);
            GraphicsUtil.fillRect(graphics, footerRect[0], footerRect[1], footerRect[2], footerRect[3], 0xb0000000);
            UiRenderer.drawAnimationOffset(graphics, UiRenderer.selectSprite, 0, 1, 8, 28);
            // A marker frame for buy or sell mode is added at the top of the list.
            switch (shopMode) {
                case 0:
                    UiRenderer.drawAnimationOffset(graphics, UiRenderer.selectSprite, 0, 9, 7, 8);
                    break;
                case 1:
                    UiRenderer.drawAnimationOffset(graphics, UiRenderer.selectSprite, 0, 10, 7, 8);
                    break;
                default:
                    break;
            }
            UiRenderer.drawAnimationOffset(graphics, UiRenderer.mainSprite, 8, 0, 7, 6);
            UiRenderer.drawIcon(graphics, 7, 15);
            UiRenderer.drawAnimationOffset(graphics, UiRenderer.mainSprite, 9, shopCategory, 7, 16);
            UiRenderer.drawAnimationOffset(graphics, UiRenderer.itemSprite, shopCategory, shopItem, 7, 11);
            graphics.setColor(-1725430744);
            // The description box is left out while the popup covers the screen.
            if (!shopDialogOpen) {
                graphics.fillRect(itemRect[0], itemRect[1], itemRect[2], itemRect[3]);
                UiRenderer.drawCenteredText(graphics, itemDescs[shopCategory][shopItem], 7, 5, 16764672, 9262607, 0);
            }
            graphics.setColor(3024409);
            GraphicsUtil.drawShadowedText(graphics, "现有" + inventory[shopCategory][shopItem] + "个", infoRect[0] + 10, infoRect[1], 20, 16764672, 9262607);
            graphics.setColor(3024409);
            // 出售价为购买价的一半
            if (shopMode == 0) {
                GraphicsUtil.drawShadowedText(graphics, "售价" + itemPrices[shopCategory][shopItem] + "元", priceRect[0] + 10, priceRect[1], 20, 16764672, 9262607);
            } else {
                GraphicsUtil.drawShadowedText(graphics, "售价" + itemPrices[shopCategory][shopItem] / 2 + "元", priceRect[0] + 10, priceRect[1], 20, 16764672, 9262607);
            }
            // Row lengths as in the bag: 10 for category 0 and 5 for the others. The window below
            // wraps modulo these.
            int categoryItemCount = 0;
            switch (shopCategory) {
                case 0:
                    categoryItemCount = 10;
                    break;
                case 1:
                    categoryItemCount = 5;
                    break;
                case 2:
                    categoryItemCount = 5;
                    break;
                case 3:
                    categoryItemCount = 5;
                    break;
                default:
                    break;
            }
            // Same window scheme as the bag, driven by shopDirUpFlag: the cursor sits in row two
            // after an up press and in row three after a down press.
            if (shopDirUpFlag) {
                if (shopDirDownFlag) {
                    visibleName1 = itemNames[shopCategory][(shopItem - 1 + categoryItemCount) % categoryItemCount];
                    visibleName2 = itemNames[shopCategory][(shopItem + 0 + categoryItemCount) % categoryItemCount];
                    visibleName3 = itemNames[shopCategory][(shopItem + 1 + categoryItemCount) % categoryItemCount];
                    visibleName4 = itemNames[shopCategory][(shopItem + 2 + categoryItemCount) % categoryItemCount];
                    visibleOwned1 = inventory[shopCategory][(shopItem - 1 + categoryItemCount) % categoryItemCount] > 0;
                    visibleOwned2 = inventory[shopCategory][(shopItem + 0 + categoryItemCount) % categoryItemCount] > 0;
                    visibleOwned3 = inventory[shopCategory][(shopItem + 1 + categoryItemCount) % categoryItemCount] > 0;
                    visibleOwned4 = inventory[shopCategory][(shopItem + 2 + categoryItemCount) % categoryItemCount] > 0;
                    tempRect = UiRenderer.getFrameBounds(7, 18);
                    graphics.setColor(5788332);
                    graphics.fillRect(tempRect[0], tempRect[1], tempRect[2], tempRect[3]);
                } else {
                    tempRect = UiRenderer.getFrameBounds(7, 18);
                    graphics.setColor(5788332);
                    graphics.fillRect(tempRect[0], tempRect[1], tempRect[2], tempRect[3]);
                    visibleName1 = itemNames[shopCategory][(shopItem - 1 + categoryItemCount) % categoryItemCount];
                    visibleName2 = itemNames[shopCategory][(shopItem + 0 + categoryItemCount) % categoryItemCount];
                    visibleName3 = itemNames[shopCategory][(shopItem + 1 + categoryItemCount) % categoryItemCount];
                    visibleName4 = itemNames[shopCategory][(shopItem + 2 + categoryItemCount) % categoryItemCount];
                    visibleOwned1 = inventory[shopCategory][(shopItem - 1 + categoryItemCount) % categoryItemCount] > 0;
                    visibleOwned2 = inventory[shopCategory][(shopItem + 0 + categoryItemCount) % categoryItemCount] > 0;
                    visibleOwned3 = inventory[shopCategory][(shopItem + 1 + categoryItemCount) % categoryItemCount] > 0;
                    visibleOwned4 = inventory[shopCategory][(shopItem + 2 + categoryItemCount) % categoryItemCount] > 0;
                }
            } else if (shopDirDownFlag) {
                visibleName1 = itemNames[shopCategory][(shopItem - 2 + categoryItemCount) % categoryItemCount];
                visibleName2 = itemNames[shopCategory][(shopItem - 1 + categoryItemCount) % categoryItemCount];
                visibleName3 = itemNames[shopCategory][(shopItem + 0 + categoryItemCount) % categoryItemCount];
                visibleName4 = itemNames[shopCategory][(shopItem + 1 + categoryItemCount) % categoryItemCount];
                visibleOwned1 = inventory[shopCategory][(shopItem - 2 + categoryItemCount) % categoryItemCount] > 0;
                visibleOwned2 = inventory[shopCategory][(shopItem - 1 + categoryItemCount) % categoryItemCount] > 0;
                visibleOwned3 = inventory[shopCategory][(shopItem + 0 + categoryItemCount) % categoryItemCount] > 0;
                visibleOwned4 = inventory[shopCategory][(shopItem + 1 + categoryItemCount) % categoryItemCount] > 0;
                tempRect = UiRenderer.getFrameBounds(7, 19);
                graphics.setColor(5788332);
                graphics.fillRect(tempRect[0], tempRect[1], tempRect[2], tempRect[3]);
            } else {
                tempRect = UiRenderer.getFrameBounds(7, 19);
                graphics.setColor(5788332);
                graphics.fillRect(tempRect[0], tempRect[1], tempRect[2], tempRect[3]);
                visibleName1 = itemNames[shopCategory][(shopItem - 2 + categoryItemCount) % categoryItemCount];
                visibleName2 = itemNames[shopCategory][(shopItem - 1 + categoryItemCount) % categoryItemCount];
                visibleName3 = itemNames[shopCategory][(shopItem + 0 + categoryItemCount) % categoryItemCount];
                visibleName4 = itemNames[shopCategory][(shopItem + 1 + categoryItemCount) % categoryItemCount];
                visibleOwned1 = inventory[shopCategory][(shopItem - 2 + categoryItemCount) % categoryItemCount] > 0;
                visibleOwned2 = inventory[shopCategory][(shopItem - 1 + categoryItemCount) % categoryItemCount] > 0;
                visibleOwned3 = inventory[shopCategory][(shopItem + 0 + categoryItemCount) % categoryItemCount] > 0;
                visibleOwned4 = inventory[shopCategory][(shopItem + 1 + categoryItemCount) % categoryItemCount] > 0;
            }
            GraphicsUtil.drawDigits(graphics, coinImage, money + "", moneyRect, 5, 8, -2);
            if (visibleOwned1) {
                GraphicsUtil.drawShadowedText(graphics, visibleName1, listRect1[0] + 8, listRect1[1] + 3, 20, 16764672, 9262607);
            } else {
                GraphicsUtil.drawShadowedText(graphics, visibleName1, listRect1[0] + 8, listRect1[1] + 3, 20, 8421504, 16777215);
            }
            if (visibleOwned2) {
                GraphicsUtil.drawShadowedText(graphics, visibleName2, listRect2[0] + 8, listRect2[1] + 3, 20, 16764672, 9262607);
            } else {
                GraphicsUtil.drawShadowedText(graphics, visibleName2, listRect2[0] + 8, listRect2[1] + 3, 20, 8421504, 16777215);
            }
            if (visibleOwned3) {
                GraphicsUtil.drawShadowedText(graphics, visibleName3, listRect3[0] + 8, listRect3[1] + 3, 20, 16764672, 9262607);
            } else {
                GraphicsUtil.drawShadowedText(graphics, visibleName3, listRect3[0] + 8, listRect3[1] + 3, 20, 8421504, 16777215);
            }
            if (visibleOwned4) {
                GraphicsUtil.drawShadowedText(graphics, visibleName4, listRect4[0] + 8, listRect4[1] + 3, 20, 16764672, 9262607);
            } else {
                GraphicsUtil.drawShadowedText(graphics, visibleName4, listRect4[0] + 8, listRect4[1] + 3, 20, 8421504, 16777215);
            }
        }
        // Popup text: the yes/no question while shopConfirming is set, the result line with the
        // item's name after the trade, or the shortage line when shopCanTrade was false at
        // opening.
        if (shopDialogOpen) {
            graphics.setColor(-1725430744);
            graphics.fillRect(dialogRect[0], dialogRect[1], dialogRect[2], dialogRect[3]);
            UiRenderer.drawAnimationOffset(graphics, UiRenderer.mainSprite, 0, 0, 0, 1);
            graphics.setColor(3024409);
            // Buy and sell use matching wording; only the shortage line differs between out of
            // money and out of stock.
            if (shopMode == 0) {
                if (shopCanTrade) {
                    if (shopConfirming) {
                        GraphicsUtil.drawShadowedText(graphics, "确认购买", dialogRect[0] + (dialogRect[2] / 2), dialogRect[1] + (dialogRect[3] / 2), 33, 16764672, 9262607);
                        GraphicsUtil.drawShadowedText(graphics, "是", dialogRect[0] + 20, dialogRect[1] + (dialogRect[3] / 2) + 20, 33, 16764672, 9262607);
                        GraphicsUtil.drawShadowedText(graphics, "否", (dialogRect[0] + dialogRect[2]) - 20, dialogRect[1] + (dialogRect[3] / 2) + 20, 33, 16764672, 9262607);
                    } else {
                        GraphicsUtil.drawShadowedText(graphics, "成功购买", dialogRect[0] + (dialogRect[2] / 2), dialogRect[1] + (dialogRect[3] / 2), 33, 16764672, 9262607);
                        GraphicsUtil.drawShadowedText(graphics, itemNames[shopCategory][shopItem] + "一个", dialogRect[0] + (dialogRect[2] / 2), dialogRect[1] + (dialogRect[3] / 2) + 20, 33, 16764672, 9262607);
                    }
                } else {
                    GraphicsUtil.drawShadowedText(graphics, "金钱不足", dialogRect[0] + (dialogRect[2] / 2), dialogRect[1] + (dialogRect[3] / 2), 33, 16764672, 9262607);
                }
            } else {
                if (shopCanTrade) {
                    if (shopConfirming) {
                        GraphicsUtil.drawShadowedText(graphics, "确认出售", dialogRect[0] + (dialogRect[2] / 2), dialogRect[1] + (dialogRect[3] / 2), 33, 16764672, 9262607);
                        GraphicsUtil.drawShadowedText(graphics, "是", dialogRect[0] + 20, dialogRect[1] + (dialogRect[3] / 2) + 20, 33, 16764672, 9262607);
                        GraphicsUtil.drawShadowedText(graphics, "否", (dialogRect[0] + dialogRect[2]) - 20, dialogRect[1] + (dialogRect[3] / 2) + 20, 33, 16764672, 9262607);
                    } else {
                        GraphicsUtil.drawShadowedText(graphics, "成功出售", dialogRect[0] + (dialogRect[2] / 2), dialogRect[1] + (dialogRect[3] / 2), 33, 16764672, 9262607);
                        GraphicsUtil.drawShadowedText(graphics, itemNames[shopCategory][shopItem] + "一个", dialogRect[0] + (dialogRect[2] / 2), dialogRect[1] + (dialogRect[3] / 2) + 20, 33, 16764672, 9262607);
                    }
                } else {
                    GraphicsUtil.drawShadowedText(graphics, "物品不足", dialogRect[0] + (dialogRect[2] / 2), dialogRect[1] + (dialogRect[3] / 2), 33, 16764672, 9262607);
                }
            }
        }
    }

    /**
     * Draws the scene, the background, the plot cursor and the selected tool, then each planted
     * plot and any overlay. Plot i uses sprite slot i + 9 for the soil, i + 12 + 3 * (growth - 1)
     * for growth 1..3, and i + 18 plus i + 21 after that. For example, plot 2 at growth 3 uses
     * slot 20.
     */
    public static final void paintFarm(javax.microedition.lcdui.Graphics graphics) throws IOException {
        GameEngine.drawScene(graphics, 0);
        if (GameEngine.backgroundImage != null) {
            graphics.drawImage(GameEngine.backgroundImage, 120, 160, 3);
        }
        UiRenderer.drawAnimationOffset(graphics, UiRenderer.farmSprite, 0, plotIndex, 8, 3);
        tempRect = UiRenderer.getFrameBounds(8, 1);
        GraphicsUtil.fillRect(graphics, tempRect[0], tempRect[1], tempRect[2], tempRect[3], -1725430744);
        tempRect = UiRenderer.getFrameBounds(8, 2);
        GraphicsUtil.fillRect(graphics, tempRect[0], tempRect[1], tempRect[2], tempRect[3], -1725430744);
        UiRenderer.drawAnimationOffset(graphics, UiRenderer.farmSprite, 0, plotIndex, 8, 3);
        switch (farmAction) {
            case 4:
                UiRenderer.drawAnimationOffset(graphics, UiRenderer.farmSprite, 1, 0, 8, 4);
                break;
            case 5:
                UiRenderer.drawAnimationOffset(graphics, UiRenderer.farmSprite, 1, 1, 8, 5);
                break;
            case 6:
                UiRenderer.drawAnimationOffset(graphics, UiRenderer.farmSprite, 1, 2, 8, 6);
                break;
            case 7:
                UiRenderer.drawAnimationOffset(graphics, UiRenderer.farmSprite, 1, 3, 8, 7);
                break;
            case 8:
                UiRenderer.drawAnimationOffset(graphics, UiRenderer.farmSprite, 1, 4, 8, 8);
                break;
            default:
                break;
        }
        for (int i = 0; i < 3; i++) {
            // Empty plots (-1) draw nothing, and growth 0 draws only the soil. From growth 4 the
            // flower is drawn from animation 3, and from growth 6 from animation 4, each with
            // frame plotFlower[i].
            if (plotGrowth[i] >= 0) {
                short growth = plotGrowth[i];
                UiRenderer.drawAnimationOffset(graphics, UiRenderer.farmSprite, 2, 0, 8, i + 9);
                if (growth > 0 && growth < 4) {
                    UiRenderer.drawAnimationOffset(graphics, UiRenderer.farmSprite, 2, growth, 8, i + 12 + growth * 3 - 3);
                } else if (growth >= 4 && growth < 6) {
                    UiRenderer.drawAnimationOffset(graphics, UiRenderer.farmSprite, 2, 3, 8, i + 18);
                    UiRenderer.drawAnimationOffset(graphics, UiRenderer.farmSprite, 3, plotFlower[i], 8, i + 21);
                } else if (growth >= 6) {
                    UiRenderer.drawAnimationOffset(graphics, UiRenderer.farmSprite, 2, 3, 8, i + 18);
                    UiRenderer.drawAnimationOffset(graphics, UiRenderer.farmSprite, 4, plotFlower[i], 8, i + 21);
                }
            }
        }
        UiRenderer.drawAnimationOffset(graphics, UiRenderer.selectSprite, 0, 0, 8, 27);
        UiRenderer.drawAnimationOffset(graphics, UiRenderer.selectSprite, 0, 1, 8, 28);
        // The seed picker shows how many of the selected seed are in inventory[3], with one case
        // for each seedChoice from 0 to 4.
        if (choosingSeed) {
            tempRect = UiRenderer.getFrameBounds(0, 1);
            graphics.setColor(-1725430744);
            graphics.fillRect(tempRect[0], tempRect[1], tempRect[2], tempRect[3]);
            UiRenderer.drawAnimationOffset(graphics, UiRenderer.mainSprite, 0, 0, 0, 1);
            graphics.setColor(3024409);
            switch (seedChoice) {
                case 0:
                    GraphicsUtil.drawShadowedText(graphics, "玫瑰种子有" + inventory[3][seedChoice] + "个", tempRect[0] + (tempRect[2] / 2), tempRect[1] + 20, 17, 16764672, 9262607);
                    break;
                case 1:
                    GraphicsUtil.drawShadowedText(graphics, "百合种子有" + inventory[3][seedChoice] + "个", tempRect[0] + (tempRect[2] / 2), tempRect[1] + 20, 17, 16764672, 9262607);
                    break;
                case 2:
                    GraphicsUtil.drawShadowedText(graphics, "向日葵种子有" + inventory[3][seedChoice] + "个", tempRect[0] + (tempRect[2] / 2), tempRect[1] + 20, 17, 16764672, 9262607);
                    break;
                case 3:
                    GraphicsUtil.drawShadowedText(graphics, "水仙种子有" + inventory[3][seedChoice] + "个", tempRect[0] + (tempRect[2] / 2), tempRect[1] + 20, 17, 16764672, 9262607);
                    break;
                case 4:
                    GraphicsUtil.drawShadowedText(graphics, "雏菊种子有" + inventory[3][seedChoice] + "个", tempRect[0] + (tempRect[2] / 2), tempRect[1] + 20, 17, 16764672, 9262607);
                    break;
                default:
                    break;
            }
            GraphicsUtil.drawShadowedText(graphics, "<<", tempRect[0] + 10, tempRect[1] + 20, 20, 16764672, 9262607);
            GraphicsUtil.drawShadowedText(graphics, ">>", (tempRect[0] + tempRect[2]) - 10, tempRect[1] + 20, 24, 16764672, 9262607);
        }
        // The message text comes from farmAction and the plot's current state, not from a stored
        // outcome. After a harvest the plot is -1 and harvested is set, so case 7 shows the
        // harvest line; growth 0..5 shows the not-ready line. Case 4 tells a seed shortage (picker
        // still open) apart from an occupied plot.
        if (farmMessage) {
            tempRect = UiRenderer.getFrameBounds(0, 1);
            graphics.setColor(-1725430744);
            graphics.fillRect(tempRect[0], tempRect[1], tempRect[2], tempRect[3]);
            UiRenderer.drawAnimationOffset(graphics, UiRenderer.mainSprite, 0, 0, 0, 1);
            graphics.setColor(3024409);
            switch (farmAction) {
                case 4:
                    if (choosingSeed) {
                        GraphicsUtil.drawShadowedText(graphics, "缺少种子", tempRect[0] + (tempRect[2] / 2), tempRect[1] + 20, 17, 16764672, 9262607);
                    } else {
                        GraphicsUtil.drawShadowedText(graphics, "已经种有植物", tempRect[0] + (tempRect[2] / 2), tempRect[1] + 20, 17, 16764672, 9262607);
                    }
                    break;
                case 5:
                    if (plotGrowth[plotIndex] >= 0) {
                        GraphicsUtil.drawShadowedText(graphics, "已经成功浇水", tempRect[0] + (tempRect[2] / 2), tempRect[1] + 20, 17, 16764672, 9262607);
                    } else {
                        GraphicsUtil.drawShadowedText(graphics, "请先种上植物", tempRect[0] + (tempRect[2] / 2), tempRect[1] + 20, 17, 16764672, 9262607);
                    }
                    break;
                case 6:
                    if (plotGrowth[plotIndex] >= 0) {
                        GraphicsUtil.drawShadowedText(graphics, "已经成功施肥", tempRect[0] + (tempRect[2] / 2), tempRect[1] + 20, 17, 16764672, 9262607);
                    } else {
                        GraphicsUtil.drawShadowedText(graphics, "请先种上植物", tempRect[0] + (tempRect[2] / 2), tempRect[1] + 20, 17, 16764672, 9262607);
                    }
                    break;
                case 7:
                    if (plotGrowth[plotIndex] >= 0) {
                        GraphicsUtil.drawShadowedText(graphics, "植物尚未成熟", tempRect[0] + (tempRect[2] / 2), tempRect[1] + 20, 17, 16764672, 9262607);
                    } else if (harvested) {
                        GraphicsUtil.drawShadowedText(graphics, "成功收获" + itemNames[1][plotFlower[plotIndex]] + "一朵", tempRect[0] + (tempRect[2] / 2), tempRect[1] + 20, 17, 16764672, 9262607);
                    } else {
                        GraphicsUtil.drawShadowedText(graphics, "请先种上植物", tempRect[0] + (tempRect[2] / 2), tempRect[1] + 20, 17, 16764672, 9262607);
                    }
                    break;
                case 8:
                    GraphicsUtil.drawShadowedText(graphics, "没有植物", tempRect[0] + 10, tempRect[1] + 10, 20, 16764672, 9262607);
                    break;
                default:
                    break;
            }
        }
        // The remove question is drawn over everything else, with yes and no at its bottom
        // corners.
        if (confirmingRemove) {
            tempRect = UiRenderer.getFrameBounds(0, 1);
            graphics.setColor(-1725430744);
            graphics.fillRect(tempRect[0], tempRect[1], tempRect[2], tempRect[3]);
            UiRenderer.drawAnimationOffset(graphics, UiRenderer.mainSprite, 0, 0, 0, 1);
            graphics.setColor(3024409);
            GraphicsUtil.drawShadowedText(graphics, "铲除现有植物?", tempRect[0] + (tempRect[2] / 2), tempRect[1] + 10, 17, 16764672, 9262607);
            GraphicsUtil.drawShadowedText(graphics, "是", tempRect[0] + 10, (tempRect[1] + tempRect[3]) - 10, 36, 16764672, 9262607);
            GraphicsUtil.drawShadowedText(graphics, "否", (tempRect[0] + tempRect[2]) - 10, (tempRect[1] + tempRect[3]) - 10, 40, 16764672, 9262607);
        }
    }

    /**
     * Draws the craft screen for the current craftStep: the target pair only at step 0, the cursor
     * at steps 1 and 2, and at step 3 the chosen pair and the result text.
     */
    public static final void paintCraft(javax.microedition.lcdui.Graphics graphics) throws IOException {
        GameEngine.drawScene(graphics, 0);
        if (GameEngine.backgroundImage != null) {
            graphics.drawImage(GameEngine.backgroundImage, 120, 160, 3);
        }
        GraphicsUtil.fillRect(graphics, backRect[0], backRect[1], backRect[2], backRect[3], -1725430744);
        GraphicsUtil.fillRect(graphics, headerRect[0], headerRect[1], headerRect[2], headerRect[3], 0xb0000000);
        tempRect = UiRenderer.getFrameBounds(10, 3);
        graphics.setColor(-1725430744);
        graphics.fillRect(tempRect[0], tempRect[1], tempRect[2], tempRect[3]);
        UiRenderer.drawAnimationOffset(graphics, UiRenderer.craftSprite, 0, 0, 10, 5);
        tempRect = UiRenderer.getFrameBounds(10, 15);
        // The money box is moved down 5 pixels before the digits are drawn into it.
        tempRect[1] += 5;
        GraphicsUtil.drawDigits(graphics, coinImage, money + "", tempRect, 5, 8, 0);
        if (craftStep == 0) {
            tempRect = UiRenderer.getFrameBounds(10, 4);
            GraphicsUtil.fillRect(graphics, tempRect[0], tempRect[1], tempRect[2], tempRect[3], -1725430744);
            UiRenderer.drawAnimationOffset(graphics, UiRenderer.craftSprite, 0, 1, 10, 5);
            UiRenderer.drawAnimationShifted(graphics, UiRenderer.craftSprite, 1, targetFirst, 0, 0, 10, 13);
            UiRenderer.drawAnimationShifted(graphics, UiRenderer.craftSprite, 2, targetSecond, 0, 0, 10, 14);
        }
        UiRenderer.drawAnimationOffset(graphics, UiRenderer.selectSprite, 0, 0, 8, 27);
        UiRenderer.drawAnimationOffset(graphics, UiRenderer.selectSprite, 0, 4, 8, 28);
        switch (craftStep) {
            case 0:
                UiRenderer.drawAnimationOffset(graphics, UiRenderer.craftSprite, 3, craftStep, 10, 8);
                tempRect = UiRenderer.getFrameBounds(10, 16);
                GraphicsUtil.drawShadowedText(graphics, "开始制作", tempRect[0] - 5, tempRect[1] + 10, 20, 16764672, 9262607);
                break;
            case 1:
                UiRenderer.drawAnimationOffset(graphics, UiRenderer.craftSprite, 3, craftStep, 10, 8);
                UiRenderer.drawAnimationOffset(graphics, UiRenderer.craftSprite, 7, craftCursor, 10, 16);
                UiRenderer.drawAnimationOffset(graphics, UiRenderer.craftSprite, 4, 0, 10, 10);
                break;
            case 2:
                UiRenderer.drawAnimationOffset(graphics, UiRenderer.craftSprite, 3, craftStep, 10, 8);
                UiRenderer.drawAnimationOffset(graphics, UiRenderer.craftSprite, 8, craftCursor, 10, 16);
                UiRenderer.drawAnimationOffset(graphics, UiRenderer.craftSprite, 4, 0, 10, 10);
                UiRenderer.drawAnimationOffset(graphics, UiRenderer.craftSprite, 5, chosenFirst, 10, 11);
                break;
            case 3:
                UiRenderer.drawAnimationOffset(graphics, UiRenderer.craftSprite, 3, 0, 10, 8);
                tempRect = UiRenderer.getFrameBounds(10, 16);
                GraphicsUtil.drawShadowedText(graphics, "制作完成", tempRect[0] - 5, tempRect[1] + 10, 20, 16764672, 9262607);
                UiRenderer.drawAnimationOffset(graphics, UiRenderer.craftSprite, 4, 0, 10, 10);
                UiRenderer.drawAnimationOffset(graphics, UiRenderer.craftSprite, 5, chosenFirst, 10, 11);
                UiRenderer.drawAnimationOffset(graphics, UiRenderer.craftSprite, 6, chosenSecond, 10, 12);
                // The result text reads craftStreak before resetCraftRound changes it, so the 230
                // message shows exactly when updateCraft paid the bonus.
                if (chosenFirst == targetFirst && chosenSecond == targetSecond) {
                    tempRect = UiRenderer.getFrameBounds(10, 4);
                    UiRenderer.drawAnimationShifted(graphics, UiRenderer.mainSprite, 0, 0, 0, 8, 10, 4);
                    graphics.setColor(3024409);
                    if (craftStreak >= 9) {
                        GraphicsUtil.drawShadowedText(graphics, "连续成功，获得金钱230", tempRect[0] + 10, tempRect[1] + 10, 20, 16764672, 9262607);
                    } else {
                        GraphicsUtil.drawShadowedText(graphics, "制作成功，获得金钱30", tempRect[0] + 10, tempRect[1] + 10, 20, 16764672, 9262607);
                    }
                } else {
                    tempRect = UiRenderer.getFrameBounds(10, 4);
                    UiRenderer.drawAnimationShifted(graphics, UiRenderer.mainSprite, 0, 0, 0, 8, 10, 4);
                    graphics.setColor(3024409);
                    GraphicsUtil.drawShadowedText(graphics, "制作失败", tempRect[0] + 10, tempRect[1] + 10, 20, 16764672, 9262607);
                }
                break;
            default:
                break;
        }
        // The stop question is drawn over the round, which stays visible behind it.
        if (craftQuitConfirm) {
            tempRect = UiRenderer.getFrameBounds(0, 1);
            UiRenderer.drawAnimationOffset(graphics, UiRenderer.mainSprite, 0, 0, 0, 1);
            graphics.setColor(3024409);
            GraphicsUtil.drawShadowedText(graphics, "停止制作?", tempRect[0] + 10, tempRect[1] + 10, 20, 16764672, 9262607);
            GraphicsUtil.drawShadowedText(graphics, "是", tempRect[0] + 10, (tempRect[1] + tempRect[3]) - 10, 36, 16764672, 9262607);
            GraphicsUtil.drawShadowedText(graphics, "否", (tempRect[0] + tempRect[2]) - 10, (tempRect[1] + tempRect[3]) - 10, 40, 16764672, 9262607);
        }
    }

    /**
     * Besides drawing, this painter runs the spin and pays out: it moves spinStep on every second
     * call, sets spinFinished and credits a win once. The spin speed therefore follows the paint
     * rate, while update only starts and ends rounds.
     */
    public static final void paintLottery(javax.microedition.lcdui.Graphics graphics) throws IOException {
        GameEngine.drawScene(graphics, 0);
        if (GameEngine.backgroundImage != null) {
            graphics.drawImage(GameEngine.backgroundImage, 120, 160, 3);
        }
        tempRect = UiRenderer.getFrameBounds(9, 1);
        GraphicsUtil.fillRect(graphics, tempRect[0], tempRect[1], tempRect[2], tempRect[3], -1725430744);
        graphics.setColor(5788332);
        graphics.fillRect(listRect1[0], listRect1[1], listRect1[2], listRect1[3]);
        UiRenderer.drawAnimationOffset(graphics, UiRenderer.lotterySprite, 0, 0, 9, 5);
        GraphicsUtil.drawDigits(graphics, coinImage, money + "", listRect3, 5, 8, 10);
        GraphicsUtil.drawDigits(graphics, coinImage, bets[0] + "", listRect4, 5, 8, 0);
        GraphicsUtil.drawDigits(graphics, coinImage, bets[1] + "", panelRect, 5, 8, 0);
        GraphicsUtil.drawDigits(graphics, coinImage, bets[2] + "", frameRect, 5, 8, 0);
        GraphicsUtil.drawDigits(graphics, coinImage, bets[3] + "", sideRect, 5, 8, 0);
        UiRenderer.drawAnimationOffset(graphics, UiRenderer.selectSprite, 0, 0, 8, 27);
        UiRenderer.drawAnimationOffset(graphics, UiRenderer.selectSprite, 0, 1, 8, 28);
        // Before a spin: the selected fruit's odds go in backRect, and that fruit's box (itemRect,
        // infoRect, priceRect or dialogRect for bets 0..3) is outlined.
        if (!spinning) {
            switch (betCursor) {
                case 0:
                    GraphicsUtil.drawShadowedText(graphics, "苹果", backRect[0] + (backRect[2] / 2), backRect[1] + 15, 17, 16764672, 9262607);
                    GraphicsUtil.drawShadowedText(graphics, "一赔三", backRect[0] + (backRect[2] / 2), backRect[1] + 35, 17, 16764672, 9262607);
                    GraphicsUtil.drawShadowedText(graphics, "10押1", backRect[0] + (backRect[2] / 2), backRect[1] + 55, 17, 16764672, 9262607);
                    tempRect = itemRect;
                    break;
                case 1:
                    GraphicsUtil.drawShadowedText(graphics, "樱桃", backRect[0] + (backRect[2] / 2), backRect[1] + 15, 17, 16764672, 9262607);
                    GraphicsUtil.drawShadowedText(graphics, "一赔三", backRect[0] + (backRect[2] / 2), backRect[1] + 35, 17, 16764672, 9262607);
                    GraphicsUtil.drawShadowedText(graphics, "10押1", backRect[0] + (backRect[2] / 2), backRect[1] + 55, 17, 16764672, 9262607);
                    tempRect = infoRect;
                    break;
                case 2:
                    GraphicsUtil.drawShadowedText(graphics, "草莓", backRect[0] + (backRect[2] / 2), backRect[1] + 15, 17, 16764672, 9262607);
                    GraphicsUtil.drawShadowedText(graphics, "一赔五", backRect[0] + (backRect[2] / 2), backRect[1] + 35, 17, 16764672, 9262607);
                    GraphicsUtil.drawShadowedText(graphics, "10押1", backRect[0] + (backRect[2] / 2), backRect[1] + 55, 17, 16764672, 9262607);
                    tempRect = priceRect;
                    break;
                case 3:
                    GraphicsUtil.drawShadowedText(graphics, "桃子", backRect[0] + (backRect[2] / 2), backRect[1] + 15, 17, 16764672, 9262607);
                    GraphicsUtil.drawShadowedText(graphics, "一赔五", backRect[0] + (backRect[2] / 2), backRect[1] + 35, 17, 16764672, 9262607);
                    GraphicsUtil.drawShadowedText(graphics, "10押1", backRect[0] + (backRect[2] / 2), backRect[1] + 55, 17, 16764672, 9262607);
                    tempRect = dialogRect;
                    break;
                default:
                    break;
            }
            UiRenderer.drawAnimationBox(graphics, UiRenderer.lotterySprite, 0, 1, tempRect);
            // 选中格上下的两个三角箭头
            graphics.fillTriangle(tempRect[0] + tempRect[2] / 4, tempRect[1] - 1, tempRect[0] + tempRect[2] / 2, tempRect[1] - tempRect[3] / 4,
                    tempRect[0] + tempRect[2] * 3 / 4, tempRect[1] - 1);
            graphics.fillTriangle(tempRect[0] + tempRect[2] / 4, tempRect[1] + tempRect[3] + 2, tempRect[0] + tempRect[2] / 2,
                    tempRect[1] + tempRect[3] + tempRect[3] / 4, tempRect[0] + tempRect[2] * 3 / 4, tempRect[1] + tempRect[3] + 2);
        } else {
            // The spin ends once spinStep is greater than spinTarget, so the last cell lit was the
            // one for step spinTarget.
            if (spinStep > spinTarget) {
                spinFinished = true;
            }
            if (!spinFinished) {
                GraphicsUtil.drawShadowedText(graphics, "摇奖中", backRect[0] + 10, backRect[1] + 30, 20, 16764672, 9262607);
                // Every second call lights the cell for spinStep % 8 and moves the step on: 0 is
                // ringRectF, then E, D, C, B and A for 1..5, footerRect for 6 and headerRect for
                // 7. Between those calls the same cell is drawn again, so the light holds for two
                // paints.
                if (++spinTick == 2) {
                    switch (spinStep % 8) {
                        case 0:
                            moneyRect = ringRectF;
                            break;
                        case 1:
                            moneyRect = ringRectE;
                            break;
                        case 2:
                            moneyRect = ringRectD;
                            break;
                        case 3:
                            moneyRect = ringRectC;
                            break;
                        case 4:
                            moneyRect = ringRectB;
                            break;
                        case 5:
                            moneyRect = ringRectA;
                            break;
                        case 6:
                            moneyRect = footerRect;
                            break;
                        case 7:
                            moneyRect = headerRect;
                            break;
                        default:
                            break;
                    }
                    spinTick = 0;
                    spinStep++;
                    UiRenderer.drawAnimationBox(graphics, UiRenderer.lotterySprite, 0, 2, moneyRect);
                }
                UiRenderer.drawAnimationBox(graphics, UiRenderer.lotterySprite, 0, 2, moneyRect);
            } else {
                UiRenderer.drawAnimationBox(graphics, UiRenderer.lotterySprite, 0, 2, moneyRect);
                // Winning cells by spinTarget % 8: 0 and 4 pay bets[0], 3 and 7 pay bets[1], 6
                // pays bets[2], and 2 pays bets[3]; 1 and 5 never pay. For example, spinTarget 20
                // lands on remainder 4, and with 5 units on bets[0] the screen shows and credits
                // 150.
                switch (spinTarget % 8) {
                    case 0:
                    case 4:
                        if (bets[0] > 0) {
                            GraphicsUtil.drawShadowedText(graphics, "恭喜", backRect[0] + 18, backRect[1] + 10, 20, 16764672, 9262607);
                            GraphicsUtil.drawShadowedText(graphics, "获得", backRect[0] + 18, backRect[1] + 30, 20, 16764672, 9262607);
                            GraphicsUtil.drawShadowedText(graphics, (applePayout * bets[0]) + "元", backRect[0] + (backRect[2] / 2), backRect[1] + 50, 17, 16764672, 9262607);
                            prizeSlot = 1;
                            break;
                        }
                        GraphicsUtil.drawShadowedText(graphics, "很遗憾", backRect[0] + 5, backRect[1] + 10, 20, 16764672, 9262607);
                        GraphicsUtil.drawShadowedText(graphics, "没中奖", backRect[0] + 5, backRect[1] + 40, 20, 16764672, 9262607);
                        break;
                    case 2:
                        if (bets[3] > 0) {
                            GraphicsUtil.drawShadowedText(graphics, "恭喜", backRect[0] + 18, backRect[1] + 10, 20, 16764672, 9262607);
                            GraphicsUtil.drawShadowedText(graphics, "获得", backRect[0] + 18, backRect[1] + 30, 20, 16764672, 9262607);
                            GraphicsUtil.drawShadowedText(graphics, (peachPayout * bets[3]) + "元", backRect[0] + (backRect[2] / 2), backRect[1] + 50, 17, 16764672, 9262607);
                            prizeSlot = 4;
                            break;
                        }
                        GraphicsUtil.drawShadowedText(graphics, "很遗憾", backRect[0] + 10, backRect[1] + 10, 20, 16764672, 9262607);
                        GraphicsUtil.drawShadowedText(graphics, "没中奖", backRect[0] + 5, backRect[1] + 40, 20, 16764672, 9262607);
                        break;
                    case 3:
                    case 7:
                        if (bets[1] > 0) {
                            GraphicsUtil.drawShadowedText(graphics, "恭喜", backRect[0] + 18, backRect[1] + 10, 20, 16764672, 9262607);
                            GraphicsUtil.drawShadowedText(graphics, "获得", backRect[0] + 18, backRect[1] + 30, 20, 16764672, 9262607);
                            GraphicsUtil.drawShadowedText(graphics, (cherryPayout * bets[1]) + "元", backRect[0] + (backRect[2] / 2), backRect[1] + 50, 17, 16764672, 9262607);
                            prizeSlot = 2;
                            break;
                        }
                        GraphicsUtil.drawShadowedText(graphics, "很遗憾", backRect[0] + 10, backRect[1] + 10, 20, 16764672, 9262607);
                        GraphicsUtil.drawShadowedText(graphics, "没中奖", backRect[0] + 5, backRect[1] + 40, 20, 16764672, 9262607);
                        break;
                    case 6:
                        if (bets[2] > 0) {
                            GraphicsUtil.drawShadowedText(graphics, "恭喜", backRect[0] + 18, backRect[1] + 10, 20, 16764672, 9262607);
                            GraphicsUtil.drawShadowedText(graphics, "获得", backRect[0] + 18, backRect[1] + 30, 20, 16764672, 9262607);
                            GraphicsUtil.drawShadowedText(graphics, (strawberryPayout * bets[2]) + "元", backRect[0] + (backRect[2] / 2), backRect[1] + 50, 17, 16764672, 9262607);
                            prizeSlot = 3;
                            break;
                        }
                        GraphicsUtil.drawShadowedText(graphics, "很遗憾", backRect[0] + 10, backRect[1] + 10, 20, 16764672, 9262607);
                        GraphicsUtil.drawShadowedText(graphics, "没中奖", backRect[0] + 5, backRect[1] + 40, 20, 16764672, 9262607);
                        break;
                    default:
                        GraphicsUtil.drawShadowedText(graphics, "很遗憾", backRect[0] + 10, backRect[1] + 10, 20, 16764672, 9262607);
                        GraphicsUtil.drawShadowedText(graphics, "没有中奖", backRect[0] + 5, backRect[1] + 40, 20, 16764672, 9262607);
                        break;
                }
                // Money changes inside paint, once per spin. payoutDone stops later frames from
                // paying again, and initLottery clears it, along with prizeSlot, for the next
                // round. A win only credits the payout, since the stakes were taken when the bets
                // were placed.
                if (!payoutDone) {
                    switch (prizeSlot) {
                        case 1:
                            money += applePayout * bets[0];
                            break;
                        case 2:
                            money += cherryPayout * bets[1];
                            break;
                        case 3:
                            money += strawberryPayout * bets[2];
                            break;
                        case 4:
                            money += peachPayout * bets[3];
                            break;
                        default:
                            break;
                    }
                    // Any paying spin flags a win, which initLottery counts toward winCount at the
                    // start of the next round.
                    if (prizeSlot != 0) {
                        wonLastRound = true;
                    }
                    payoutDone = true;
                }
            }
        }
    }

    /**
     * Two views: the item list, using the same window scheme as the bag with giftDirUpFlag, and,
     * once an item is confirmed, the recipient prompt drawn over a frozen copy of the list.
     */
    public static final void paintGift(javax.microedition.lcdui.Graphics graphics) throws IOException {
        // The background is drawn only in mode 5. Other modes paint straight over what is already
        // on screen.
        if (GameEngine.gameVars[19] == 5 && GameEngine.backgroundImage != null) {
            graphics.drawImage(GameEngine.backgroundImage, 120, 160, 3);
        }
        GraphicsUtil.fillRect(graphics, headerRect[0], headerRect[1], headerRect[2], headerRect[3], -1725430744);
        GraphicsUtil.fillRect(graphics, footerRect[0], footerRect[1], footerRect[2], footerRect[3], 0xb0000000);
        if (!choosingRecipient) {
            GraphicsUtil.fillRect(graphics, frameRect[0], frameRect[1], frameRect[2], frameRect[3], -1725430744);
            UiRenderer.drawAnimationShifted(graphics, UiRenderer.selectSprite, 0, 7, 20, 0, 7, 8);
            UiRenderer.drawAnimationOffset(graphics, UiRenderer.selectSprite, 0, 1, 7, 9);
            UiRenderer.drawAnimationOffset(graphics, UiRenderer.mainSprite, 8, 0, 7, 6);
            UiRenderer.drawIcon(graphics, 7, 15);
            UiRenderer.drawAnimationOffset(graphics, UiRenderer.mainSprite, 9, giftCategory, 7, 16);
            UiRenderer.drawAnimationOffset(graphics, UiRenderer.itemSprite, giftCategory, giftItem, 7, 11);
            graphics.setColor(-1725430744);
            graphics.fillRect(itemRect[0], itemRect[1], itemRect[2], itemRect[3]);
            UiRenderer.drawCenteredText(graphics, itemDescs[giftCategory][giftItem], 7, 5, 16764672, 9262607, 0);
            graphics.setColor(3024409);
            GraphicsUtil.drawShadowedText(graphics, "现有" + inventory[giftCategory][giftItem] + "个", infoRect[0] + 10, infoRect[1], 20, 16764672, 9262607);
            graphics.setColor(3024409);
            // Row lengths for the three gift categories: 10, 5 and 5. The modulo in the window
            // below depends on them.
            int totalItemCount;
            switch (giftCategory) {
                case 0:
                    totalItemCount = 10;
                    break;
                case 1:
                    totalItemCount = 5;
                    break;
                case 2:
                    totalItemCount = 5;
                    break;
                default:
                    totalItemCount = 0;
                    break;
            }
            if (giftDirUpFlag) {
                if (giftDirDownFlag) {
                    visibleName1 = itemNames[giftCategory][(giftItem - 1 + totalItemCount) % totalItemCount];
                    visibleName2 = itemNames[giftCategory][(giftItem + 0 + totalItemCount) % totalItemCount];
                    visibleName3 = itemNames[giftCategory][(giftItem + 1 + totalItemCount) % totalItemCount];
                    visibleName4 = itemNames[giftCategory][(giftItem + 2 + totalItemCount) % totalItemCount];
                    visibleOwned1 = inventory[giftCategory][(giftItem - 1 + totalItemCount) % totalItemCount] > 0;
                    visibleOwned2 = inventory[giftCategory][(giftItem + 0 + totalItemCount) % totalItemCount] > 0;
                    visibleOwned3 = inventory[giftCategory][(giftItem + 1 + totalItemCount) % totalItemCount] > 0;
                    visibleOwned4 = inventory[giftCategory][(giftItem + 2 + totalItemCount) % totalItemCount] > 0;
                    tempRect = UiRenderer.getFrameBounds(7, 18);
                    graphics.setColor(5788332);
                    graphics.fillRect(tempRect[0], tempRect[1], tempRect[2], tempRect[3]);
                } else {
                    visibleName1 = itemNames[giftCategory][(giftItem - 1 + totalItemCount) % totalItemCount];
                    visibleName2 = itemNames[giftCategory][(giftItem + 0 + totalItemCount) % totalItemCount];
                    visibleName3 = itemNames[giftCategory][(giftItem + 1 + totalItemCount) % totalItemCount];
                    visibleName4 = itemNames[giftCategory][(giftItem + 2 + totalItemCount) % totalItemCount];
                    visibleOwned1 = inventory[giftCategory][(giftItem - 1 + totalItemCount) % totalItemCount] > 0;
                    visibleOwned2 = inventory[giftCategory][(giftItem + 0 + totalItemCount) % totalItemCount] > 0;
                    visibleOwned3 = inventory[giftCategory][(giftItem + 1 + totalItemCount) % totalItemCount] > 0;
                    visibleOwned4 = inventory[giftCategory][(giftItem + 2 + totalItemCount) % totalItemCount] > 0;
                    tempRect = UiRenderer.getFrameBounds(7, 18);
                    graphics.setColor(5788332);
                    graphics.fillRect(tempRect[0], tempRect[1], tempRect[2], tempRect[3]);
                }
            } else if (giftDirDownFlag) {
                visibleName1 = itemNames[giftCategory][(giftItem - 2 + totalItemCount) % totalItemCount];
                visibleName2 = itemNames[giftCategory][(giftItem - 1 + totalItemCount) % totalItemCount];
                visibleName3 = itemNames[giftCategory][(giftItem + 0 + totalItemCount) % totalItemCount];
                visibleName4 = itemNames[giftCategory][(giftItem + 1 + totalItemCount) % totalItemCount];
                visibleOwned1 = inventory[giftCategory][(giftItem - 2 + totalItemCount) % totalItemCount] > 0;
                visibleOwned2 = inventory[giftCategory][(giftItem - 1 + totalItemCount) % totalItemCount] > 0;
                visibleOwned3 = inventory[giftCategory][(giftItem + 0 + totalItemCount) % totalItemCount] > 0;
                visibleOwned4 = inventory[giftCategory][(giftItem + 1 + totalItemCount) % totalItemCount] > 0;
                tempRect = UiRenderer.getFrameBounds(7, 19);
                graphics.setColor(5788332);
                graphics.fillRect(tempRect[0], tempRect[1], tempRect[2], tempRect[3]);
            } else {
                visibleName1 = itemNames[giftCategory][(giftItem - 2 + totalItemCount) % totalItemCount];
                visibleName2 = itemNames[giftCategory][(giftItem - 1 + totalItemCount) % totalItemCount];
                visibleName3 = itemNames[giftCategory][(giftItem + 0 + totalItemCount) % totalItemCount];
                visibleName4 = itemNames[giftCategory][(giftItem + 1 + totalItemCount) % totalItemCount];
                visibleOwned1 = inventory[giftCategory][(giftItem - 2 + totalItemCount) % totalItemCount] > 0;
                visibleOwned2 = inventory[giftCategory][(giftItem - 1 + totalItemCount) % totalItemCount] > 0;
                visibleOwned3 = inventory[giftCategory][(giftItem + 0 + totalItemCount) % totalItemCount] > 0;
                visibleOwned4 = inventory[giftCategory][(giftItem + 1 + totalItemCount) % totalItemCount] > 0;
                tempRect = UiRenderer.getFrameBounds(7, 19);
                graphics.setColor(5788332);
                graphics.fillRect(tempRect[0], tempRect[1], tempRect[2], tempRect[3]);
            }
            GraphicsUtil.drawDigits(graphics, coinImage, money + "", moneyRect, 5, 8, 0);
            if (visibleOwned1) {
                GraphicsUtil.drawShadowedText(graphics, visibleName1, listRect1[0] + 8, listRect1[1] + 3, 20, 16764672, 9262607);
            } else {
                GraphicsUtil.drawShadowedText(graphics, visibleName1, listRect1[0] + 8, listRect1[1] + 3, 20, 8421504, 16777215);
            }
            if (visibleOwned2) {
                GraphicsUtil.drawShadowedText(graphics, visibleName2, listRect2[0] + 8, listRect2[1] + 3, 20, 16764672, 9262607);
            } else {
                GraphicsUtil.drawShadowedText(graphics, visibleName2, listRect2[0] + 8, listRect2[1] + 3, 20, 8421504, 16777215);
            }
            if (visibleOwned3) {
                GraphicsUtil.drawShadowedText(graphics, visibleName3, listRect3[0] + 8, listRect3[1] + 3, 20, 16764672, 9262607);
            } else {
                GraphicsUtil.drawShadowedText(graphics, visibleName3, listRect3[0] + 8, listRect3[1] + 3, 20, 8421504, 16777215);
            }
            if (visibleOwned4) {
                GraphicsUtil.drawShadowedText(graphics, visibleName4, listRect4[0] + 8, listRect4[1] + 3, 20, 16764672, 9262607);
            } else {
                GraphicsUtil.drawShadowedText(graphics, visibleName4, listRect4[0] + 8, listRect4[1] + 3, 20, 8421504, 16777215);
            }
        } else {
            GraphicsUtil.fillRect(graphics, frameRect[0], frameRect[1], frameRect[2], frameRect[3], -1725430744);
            UiRenderer.drawAnimationShifted(graphics, UiRenderer.selectSprite, 0, 7, 20, 0, 7, 8);
            UiRenderer.drawAnimationOffset(graphics, UiRenderer.selectSprite, 0, 1, 7, 9);
            UiRenderer.drawAnimationOffset(graphics, UiRenderer.mainSprite, 8, 0, 7, 6);
            // The recipient view does not work out the list again. It reuses tempRect, the
            // visibleName fields and the owned flags from the last list frame, so the highlight
            // and the rows stay exactly where they were.
            graphics.setColor(5788332);
            graphics.fillRect(tempRect[0], tempRect[1], tempRect[2], tempRect[3]);
            graphics.setColor(-1725430744);
            graphics.fillRect(itemRect[0], itemRect[1], itemRect[2], itemRect[3]);
            GraphicsUtil.drawShadowedText(graphics, "现有" + inventory[giftCategory][giftItem] + "个", infoRect[0] + 10, infoRect[1], 20, 16764672, 9262607);
            UiRenderer.drawIcon(graphics, 7, 15);
            UiRenderer.drawAnimationOffset(graphics, UiRenderer.mainSprite, 9, giftCategory, 7, 16);
            UiRenderer.drawAnimationOffset(graphics, UiRenderer.itemSprite, giftCategory, giftItem, 7, 11);
            GraphicsUtil.drawDigits(graphics, coinImage, money + "", moneyRect, 5, 8, 0);
            if (visibleOwned1) {
                GraphicsUtil.drawShadowedText(graphics, visibleName1, listRect1[0] + 8, listRect1[1] + 3, 20, 16764672, 9262607);
            } else {
                GraphicsUtil.drawShadowedText(graphics, visibleName1, listRect1[0] + 8, listRect1[1] + 3, 20, 8421504, 16777215);
            }
            if (visibleOwned2) {
                GraphicsUtil.drawShadowedText(graphics, visibleName2, listRect2[0] + 8, listRect2[1] + 3, 20, 16764672, 9262607);
            } else {
                GraphicsUtil.drawShadowedText(graphics, visibleName2, listRect2[0] + 8, listRect2[1] + 3, 20, 8421504, 16777215);
            }
            if (visibleOwned3) {
                GraphicsUtil.drawShadowedText(graphics, visibleName3, listRect3[0] + 8, listRect3[1] + 3, 20, 16764672, 9262607);
            } else {
                GraphicsUtil.drawShadowedText(graphics, visibleName3, listRect3[0] + 8, listRect3[1] + 3, 20, 8421504, 16777215);
            }
            if (visibleOwned4) {
                GraphicsUtil.drawShadowedText(graphics, visibleName4, listRect4[0] + 8, listRect4[1] + 3, 20, 16764672, 9262607);
            } else {
                GraphicsUtil.drawShadowedText(graphics, visibleName4, listRect4[0] + 8, listRect4[1] + 3, 20, 8421504, 16777215);
            }
            graphics.setColor(-1725430744);
            graphics.fillRect(dialogRect[0], dialogRect[1], dialogRect[2], dialogRect[3]);
            UiRenderer.drawAnimationOffset(graphics, UiRenderer.mainSprite, 0, 0, 0, 1);
            // Mode 5 lists all five recipients in one colour pair and draws the selected one again
            // in the pair used for normal text. Other modes ask a single yes/no question.
            if (GameEngine.gameVars[19] == 5) {
                GraphicsUtil.drawShadowedText(graphics, "赠送给:", dialogRect[0] + 10, dialogRect[1] + 10, 20, 16764672, 9262607);
                GraphicsUtil.drawShadowedText(graphics, "夏希", dialogRect[0] + 80, dialogRect[1] + 10, 20, 0, 16777215);
                GraphicsUtil.drawShadowedText(graphics, "白月晨", dialogRect[0] + 150, dialogRect[1] + 10, 20, 0, 16777215);
                GraphicsUtil.drawShadowedText(graphics, "白月诗", dialogRect[0] + 5, dialogRect[1] + 30, 20, 0, 16777215);
                GraphicsUtil.drawShadowedText(graphics, "林瑜琪", dialogRect[0] + 90, dialogRect[1] + 30, 20, 0, 16777215);
                GraphicsUtil.drawShadowedText(graphics, "陶夭", dialogRect[0] + 160, dialogRect[1] + 30, 20, 0, 16777215);
                switch (giftTarget) {
                    case 0:
                        GraphicsUtil.drawShadowedText(graphics, "夏希", dialogRect[0] + 80, dialogRect[1] + 10, 20, 16764672, 9262607);
                        break;
                    case 1:
                        GraphicsUtil.drawShadowedText(graphics, "白月晨", dialogRect[0] + 150, dialogRect[1] + 10, 20, 16764672, 9262607);
                        break;
                    case 2:
                        GraphicsUtil.drawShadowedText(graphics, "白月诗", dialogRect[0] + 5, dialogRect[1] + 30, 20, 16764672, 9262607);
                        break;
                    case 3:
                        GraphicsUtil.drawShadowedText(graphics, "林瑜琪", dialogRect[0] + 90, dialogRect[1] + 30, 20, 16764672, 9262607);
                        break;
                    case 4:
                        GraphicsUtil.drawShadowedText(graphics, "陶夭", dialogRect[0] + 160, dialogRect[1] + 30, 20, 16764672, 9262607);
                        break;
                    default:
                        break;
                }
            } else {
                GraphicsUtil.drawShadowedText(graphics, "赠送礼物给陆昊?", dialogRect[0] + (dialogRect[2] / 2), dialogRect[1] + 10, 17, 16764672, 9262607);
                GraphicsUtil.drawShadowedText(graphics, "是", dialogRect[0] + 10, (dialogRect[1] + dialogRect[3]) - 10, 36, 16764672, 9262607);
                GraphicsUtil.drawShadowedText(graphics, "否", (dialogRect[0] + dialogRect[2]) - 10, (dialogRect[1] + dialogRect[3]) - 10, 40, 16764672, 9262607);
            }
            // A giftResult above 0 counts as success and anything else as failure. The favor
            // change is always shown with its sign, so 0 appears as +0 and -5 as -5.
            if (giftDone) {
                graphics.setColor(-1725430744);
                graphics.fillRect(dialogRect[0], dialogRect[1], dialogRect[2], dialogRect[3]);
                UiRenderer.drawAnimationOffset(graphics, UiRenderer.mainSprite, 0, 0, 0, 1);
                graphics.setColor(3024409);
                if (GameEngine.gameVars[19] == 5) {
                    if (giftResult > 0) {
                        GraphicsUtil.drawShadowedText(graphics, "赠送成功", dialogRect[0] + (dialogRect[2] / 2), dialogRect[1] + (dialogRect[3] / 4), 17, 16764672, 9262607);
                    } else {
                        GraphicsUtil.drawShadowedText(graphics, "赠送失败", dialogRect[0] + (dialogRect[2] / 2), dialogRect[1] + (dialogRect[3] / 4), 17, 16764672, 9262607);
                    }
                    String signStr;
                    if (giftResult >= 0) {
                        signStr = "+" + giftResult;
                    } else {
                        signStr = "" + giftResult;
                    }
                    switch (giftTarget) {
                        case 0:
                            GraphicsUtil.drawShadowedText(graphics, "夏希好感" + signStr, dialogRect[0] + (dialogRect[2] / 2), dialogRect[1] + dialogRect[3] - 5, 33, 16764672, 9262607);
                            break;
                        case 1:
                            GraphicsUtil.drawShadowedText(graphics, "白月晨好感" + signStr, dialogRect[0] + (dialogRect[2] / 2), dialogRect[1] + dialogRect[3] - 5, 33, 16764672, 9262607);
                            break;
                        case 2:
                            GraphicsUtil.drawShadowedText(graphics, "白月诗好感" + signStr, dialogRect[0] + (dialogRect[2] / 2), dialogRect[1] + dialogRect[3] - 5, 33, 16764672, 9262607);
                            break;
                        case 3:
                            GraphicsUtil.drawShadowedText(graphics, "林瑜琪好感" + signStr, dialogRect[0] + (dialogRect[2] / 2), dialogRect[1] + dialogRect[3] - 5, 33, 16764672, 9262607);
                            break;
                        case 4:
                            GraphicsUtil.drawShadowedText(graphics, "陶夭好感" + signStr, dialogRect[0] + (dialogRect[2] / 2), dialogRect[1] + dialogRect[3] - 5, 33, 16764672, 9262607);
                            break;
                        default:
                            break;
                    }
                } else {
                    GraphicsUtil.drawShadowedText(graphics, "赠送成功", dialogRect[0] + (dialogRect[2] / 2), dialogRect[1] + (dialogRect[3] / 3), 17, 16764672, 9262607);
                }
            }
            // The shortage popup replaces the prompt until updateGift sees a key and goes back to
            // the item list.
            if (giftShortage) {
                graphics.setColor(-1725430744);
                graphics.fillRect(dialogRect[0], dialogRect[1], dialogRect[2], dialogRect[3]);
                UiRenderer.drawAnimationOffset(graphics, UiRenderer.mainSprite, 0, 0, 0, 1);
                graphics.setColor(3024409);
                GraphicsUtil.drawShadowedText(graphics, "物品不足", dialogRect[0] + (dialogRect[2] / 2), dialogRect[1] + (dialogRect[3] / 3), 17, 16764672, 9262607);
            }
        }
    }

    /**
     * Bag keys: masks 4 and 8 change the category (0..3 with wrap, item back to 0), masks 1 and 2
     * move the item with wrap and set dirUpFlag for paintBag, and confirm or back returns to the
     * menu page.
     */
    public static final void updateBag() {
        if (!friendDialogOpen) {
            if (KeyState.isPressed(4)) {
                menuCategory = (short) ((menuCategory > 0) ? (menuCategory - 1) : 3);
                menuItem = 0;
            }
            if (KeyState.isPressed(8)) {
                menuCategory = (short) ((menuCategory < 3) ? (menuCategory + 1) : 0);
                menuItem = 0;
            }
            if (KeyState.isPressed(1)) {
                if (!dirUpFlag) {
                    dirUpFlag = !dirUpFlag;
                    dirDownFlag = false;
                } else {
                    dirDownFlag = true;
                }
                if (menuItem > 0) {
                    menuItem -= 1;
                } else {
                    switch (menuCategory) {
                        case 0:
                            menuItem = 9;
                            break;
                        case 1:
                            menuItem = 4;
                            break;
                        case 2:
                            menuItem = 4;
                            break;
                        case 3:
                            menuItem = 4;
                            break;
                        default:
                            break;
                    }
                }
            }
            if (KeyState.isPressed(2)) {
                if (dirUpFlag) {
                    dirUpFlag = !dirUpFlag;
                    dirDownFlag = false;
                } else {
                    dirDownFlag = true;
                }
                switch (menuCategory) {
                    case 0:
                        // Forward wrap: the item moves on while it is at most limit - 1, so item 9
                        // in category 0 and item 4 in the others go to 0.
                        menuItem = (short) ((menuItem <= 8) ? (menuItem + 1) : 0);
                        break;
                    case 1:
                        menuItem = (short) ((menuItem <= 3) ? (menuItem + 1) : 0);
                        break;
                    case 2:
                        menuItem = (short) ((menuItem <= 3) ? (menuItem + 1) : 0);
                        break;
                    case 3:
                        menuItem = (short) ((menuItem <= 3) ? (menuItem + 1) : 0);
                        break;
                    default:
                        break;
                }
            }
            // menuIndex is set to 2 first so the menu reopens on the bag entry. When page 1 is
            // already below on the stack, openPage(1) drops the bag from it.
            if (KeyState.isPressed(327680) || KeyState.isPressed(131072)) {
                menuIndex = 2;
                openPage(1);
            }
        }
    }

    /**
     * Frame set 7 boxes for the list screens, with the picker panel from set 5 and the popup from
     * set 0. paintBag reads the list rows, money box and text lines from here.
     */
    private static void initBagLayout() {
        moneyRect = UiRenderer.getFrameBounds(7, 10);
        listRect1 = UiRenderer.getFrameBounds(7, 17);
        listRect2 = UiRenderer.getFrameBounds(7, 18);
        listRect3 = UiRenderer.getFrameBounds(7, 19);
        listRect4 = UiRenderer.getFrameBounds(7, 20);
        panelRect = UiRenderer.getFrameBounds(5, 2);
        frameRect = UiRenderer.getFrameBounds(7, 3);
        sideRect = UiRenderer.getFrameBounds(7, 4);
        itemRect = UiRenderer.getFrameBounds(7, 5);
        infoRect = UiRenderer.getFrameBounds(7, 21);
        priceRect = UiRenderer.getFrameBounds(7, 22);
        dialogRect = UiRenderer.getFrameBounds(0, 1);
        headerRect = UiRenderer.getFrameBounds(7, 1);
        footerRect = UiRenderer.getFrameBounds(7, 25);
    }

    /**
     * Starts at the mode picker in buy mode, with the cursor on the first item of category 0, the
     * row scheme reset and no popup open.
     */
    public static final void initShop() {
        shopCanTrade = false;
        shopConfirming = false;
        shopModeChosen = false;
        shopListOpen = false;
        shopMode = 0;
        shopItem = 0;
        shopCategory = 0;
        shopDirUpFlag = true;
        shopDirDownFlag = true;
        shopDialogOpen = false;
        initShopLayout();
    }

    /**
     * Three entries with wrap, and either key pair moves the cursor. Confirm opens page 4, 6 or 2
     * for entries 0, 1 and 2; back leaves to state 4 without touching gameVars[19].
     */
    public static final void updateMenu() {
        if (KeyState.isPressed(4) || KeyState.isPressed(1)) {
            if (menuIndex > 0) {
                menuIndex--;
            } else {
                menuIndex = 2;
            }
        }
        if (KeyState.isPressed(8) || KeyState.isPressed(2)) {
            if (menuIndex < 2) {
                menuIndex++;
            } else {
                menuIndex = 0;
            }
        }
        if (KeyState.isPressed(327680)) {
            if (menuIndex == 0) {
                openPage(4);
            }
            if (menuIndex == 1) {
                openPage(6);
            }
            if (menuIndex == 2) {
                openPage(2);
            }
        }
        if (KeyState.isPressed(131072)) {
            GameEngine.changeState((byte) 4);
        }
    }

    /**
     * Confirm or back both return to the menu page.
     */
    public static final void updateCalendar() {
        if (KeyState.isPressed(131072) || KeyState.isPressed(327680)) {
            openPage(1);
        }
    }

    /**
     * Starts at friend 0 and has UiRenderer wrap the text again by setting needsLayout and
     * dropping wrappedLines. listRect4 becomes the anchor for the favor line.
     */
    public static final void initProfile() {
        friendIndex = 0;
        UiRenderer.needsLayout = true;
        UiRenderer.wrappedLines = null;
        listRect1 = UiRenderer.getFrameBounds(6, 1);
        listRect2 = UiRenderer.getFrameBounds(6, 2);
        listRect3 = UiRenderer.getFrameBounds(6, 3);
        listRect4 = UiRenderer.getFrameBounds(6, 6);
        panelRect = UiRenderer.getFrameBounds(6, 7);
    }

    /**
     * Mask 4098 scrolls the text one line forward, up to UiRenderer.overflowCount, and mask 65
     * scrolls back, down to 0. Only one of the two is taken per frame.
     */
    public static final void updateProfile() {
        if (KeyState.isPressed(4098)) {
            if (UiRenderer.lineOffset < UiRenderer.overflowCount) {
                UiRenderer.lineOffset += 1;
            }
        } else if (KeyState.isPressed(65) && UiRenderer.lineOffset > 0) {
            UiRenderer.lineOffset -= 1;
        }
        if (KeyState.isPressed(131072) || KeyState.isPressed(327680)) {
            openPage(1);
        }
        // Once lastScene is 2 or more, masks 4 and 8 step through friends 0..4 without wrapping,
        // and each change forces a new text layout.
        if (lastScene >= 2) {
            if (KeyState.isPressed(4) && friendIndex > 0) {
                friendIndex--;
                UiRenderer.needsLayout = true;
                UiRenderer.wrappedLines = null;
            }
            if (KeyState.isPressed(8) && friendIndex < 4) {
                friendIndex++;
                UiRenderer.needsLayout = true;
                UiRenderer.wrappedLines = null;
            }
        }
    }

    /**
     * Resets the bag to category 0, item 0 and the row-two cursor scheme, then loads the list
     * layout.
     */
    public static final void initBag() {
        friendDialogOpen = false;
        menuItem = 0;
        menuCategory = 0;
        dirUpFlag = true;
        dirDownFlag = true;
        initBagLayout();
    }

    /**
     * Shop keys are handled in layers: the popup first, then the mode picker, then the item list.
     * Early returns end the frame so that one press is not used by two layers.
     */
    public static final void updateShop() {
        if (shopDialogOpen) {
            // A result or shortage popup closes on any key.
            if ((!shopConfirming) && (KeyState.hasKeyPressed())) {
                shopDialogOpen = false;
                shopConfirming = false;
                return;
            }
            if (shopConfirming) {
                // The trade checks money or stock again when confirmed. Buying costs the full
                // price and selling gives half, rounded down, so selling one item priced 250 gives
                // 125. Afterwards shopConfirming is false, so the popup shows the result until the
                // next key.
                if (KeyState.isPressed(327680)) {
                    if (shopMode == 0) {
                        inventory[shopCategory][shopItem] = money >= itemPrices[shopCategory][shopItem] ? inventory[shopCategory][shopItem] + 1 : inventory[shopCategory][shopItem];
                        money = money >= itemPrices[shopCategory][shopItem] ? money - itemPrices[shopCategory][shopItem] : money;
                    } else {
                        money = inventory[shopCategory][shopItem] > 0 ? money + (itemPrices[shopCategory][shopItem] / 2) : money;
                        inventory[shopCategory][shopItem] = inventory[shopCategory][shopItem] > 0 ? inventory[shopCategory][shopItem] - 1 : 0;
                    }
                    shopConfirming = false;
                    return;
                }
                // Back on the question closes the popup with no trade made.
                if (KeyState.isPressed(131072)) {
                    shopDialogOpen = false;
                    shopConfirming = false;
                }
                return;
            }
        }
        if (!shopModeChosen) {
            // Up and down both just switch between buy (0) and sell (1).
            if (KeyState.isPressed(1)) {
                shopMode = (short) ((shopMode == 0) ? 1 : 0);
            }
            if (KeyState.isPressed(2)) {
                shopMode = (short) ((shopMode == 1) ? 0 : 1);
            }
            // Confirm opens the list, and the return stops the same press from also opening a
            // trade popup in the list block below.
            if (KeyState.isPressed(327680)) {
                shopModeChosen = true;
                shopListOpen = true;
                return;
            }
            // Back from the picker clears gameVars[19] and leaves to state 4.
            if (KeyState.isPressed(131072)) {
                GameEngine.gameVars[19] = 0;
                GameEngine.changeState((byte) 4);
            }
        }
        if (shopListOpen) {
            // Masks 4 and 8 change the category with wrap over 0..3 and put the item back to 0.
            if (KeyState.isPressed(4)) {
                shopCategory = (short) ((shopCategory > 0) ? (shopCategory - 1) : 3);
                shopItem = 0;
            }
            if (KeyState.isPressed(8)) {
                shopCategory = (short) ((shopCategory < 3) ? (shopCategory + 1) : 0);
                shopItem = 0;
            }
            if (KeyState.isPressed(1)) {
                if (!shopDirUpFlag) {
                    shopDirUpFlag = !shopDirUpFlag;
                    shopDirDownFlag = false;
                } else {
                    shopDirDownFlag = true;
                }
                if (shopItem > 0) {
                    shopItem--;
                } else {
                    switch (shopCategory) {
                        case 0:
                            shopItem = 9;
                            break;
                        case 1:
                            shopItem = 4;
                            break;
                        case 2:
                            shopItem = 4;
                            break;
                        case 3:
                            shopItem = 4;
                            break;
                        default:
                            break;
                    }
                }
            }
            if (KeyState.isPressed(2)) {
                if (shopDirUpFlag) {
                    shopDirUpFlag = !shopDirUpFlag;
                    shopDirDownFlag = false;
                } else {
                    shopDirDownFlag = true;
                }
                switch (shopCategory) {
                    case 0:
                        // The forward wrap tests > 8 or > 3, the same limits as the bag's <=
                        // tests, so item 9 or 4 goes to 0.
                        shopItem = (short) ((shopItem > 8) ? 0 : (shopItem + 1));
                        break;
                    case 1:
                        shopItem = (short) ((shopItem > 3) ? 0 : (shopItem + 1));
                        break;
                    case 2:
                        shopItem = (short) ((shopItem > 3) ? 0 : (shopItem + 1));
                        break;
                    case 3:
                        shopItem = (short) ((shopItem > 3) ? 0 : (shopItem + 1));
                        break;
                    default:
                        break;
                }
            }
            // Opening the popup sets shopCanTrade from money against the full price in buy mode,
            // or from a stock above 0 in sell mode. The yes/no question only appears when that
            // check passes.
            if (KeyState.isPressed(327680)) {
                shopDialogOpen = true;
                if (shopMode == 0) {
                    shopCanTrade = money >= itemPrices[shopCategory][shopItem];
                    if (shopCanTrade) {
                        shopConfirming = true;
                    } else {
                        shopConfirming = false;
                    }
                } else {
                    shopCanTrade = inventory[shopCategory][shopItem] > 0;
                    if (shopCanTrade) {
                        shopConfirming = true;
                    } else {
                        shopConfirming = false;
                    }
                }
            }
            // Back from the list returns to the mode picker and keeps the category and item.
            if (KeyState.isPressed(131072)) {
                shopModeChosen = false;
                shopListOpen = false;
            }
        }
    }

    /**
     * The bag's list layout plus backRect from frame 2 of set 7.
     */
    public static final void initShopLayout() {
        moneyRect = UiRenderer.getFrameBounds(7, 10);
        listRect1 = UiRenderer.getFrameBounds(7, 17);
        listRect2 = UiRenderer.getFrameBounds(7, 18);
        listRect3 = UiRenderer.getFrameBounds(7, 19);
        listRect4 = UiRenderer.getFrameBounds(7, 20);
        panelRect = UiRenderer.getFrameBounds(5, 2);
        frameRect = UiRenderer.getFrameBounds(7, 3);
        sideRect = UiRenderer.getFrameBounds(7, 4);
        itemRect = UiRenderer.getFrameBounds(7, 5);
        infoRect = UiRenderer.getFrameBounds(7, 21);
        priceRect = UiRenderer.getFrameBounds(7, 22);
        dialogRect = UiRenderer.getFrameBounds(0, 1);
        backRect = UiRenderer.getFrameBounds(7, 2);
        headerRect = UiRenderer.getFrameBounds(7, 1);
        footerRect = UiRenderer.getFrameBounds(7, 25);
    }

    /**
     * Starts a farm visit: overlays closed, plot 0 and the plant tool selected, this visit's water
     * and fertilizer flags cleared, and plotGrowth copied from savedGrowth.
     */
    public static final void initFarm() {
        choosingSeed = false;
        confirmingRemove = false;
        farmMessage = false;
        harvested = false;
        plotIndex = 0;
        farmAction = 4;
        for (int i = 0; i < 3; i++) {
            watered[i] = false;
            fertilized[i] = false;
            plotGrowth[i] = savedGrowth[i];
        }
        seedChoice = 0;
        initFarmLayout();
    }

    // 离开农场时，已浇水且已施肥的植物长大一级
    public static final void growPlants() {
        // Empty plots (-1) never grow. For example, a plot at 5 that was watered and fertilized
        // becomes 6 and can be harvested on the next visit, while a plot with only water stays at
        // 5. The result is copied to savedGrowth either way, which is how planting, harvesting and
        // removal done during the visit are kept.
        for (int i = 0; i < 3; i++) {
            plotGrowth[i] = (short) ((watered[i] && fertilized[i] && (plotGrowth[i] != -1)) ? (plotGrowth[i] + 1) : plotGrowth[i]);
            savedGrowth[i] = plotGrowth[i];
        }
    }

    /**
     * Farm keys by layer: an open message waits for any key, the seed picker takes its own keys,
     * and otherwise a tool and a plot are chosen and used.
     */
    public static final void updateFarm() {
        if (farmMessage) {
            if (KeyState.hasKeyPressed()) {
                farmMessage = false;
                harvested = false;
            }
        } else if (choosingSeed) {
            if (KeyState.isPressed(4) || KeyState.isPressed(1)) {
                seedChoice = (short) ((seedChoice > 0) ? (seedChoice - 1) : 4);
            }
            if (KeyState.isPressed(8) || KeyState.isPressed(2)) {
                seedChoice = (short) ((seedChoice < 4) ? (seedChoice + 1) : 0);
            }
            // Planting uses one seed of the chosen kind and sets growth to 0. With none in stock
            // the message opens while the picker stays open, so the missing-seed text shows and
            // the picker comes back after it.
            if (KeyState.isPressed(327680)) {
                if (inventory[3][seedChoice] > 0) {
                    plotGrowth[plotIndex] = 0;
                    plotFlower[plotIndex] = seedChoice;
                    inventory[3][seedChoice]--;
                    choosingSeed = false;
                } else {
                    farmMessage = true;
                }
            }
            if (KeyState.isPressed(131072)) {
                choosingSeed = false;
            }
        } else {
            if (KeyState.isPressed(4)) {
                farmAction = (short) ((farmAction > 4) ? (farmAction - 1) : 8);
            }
            if (KeyState.isPressed(8)) {
                farmAction = (short) ((farmAction < 8) ? (farmAction + 1) : 4);
            }
            // Masks 32, 1 and 128 select plots 0, 1 and 2 directly. Only one is taken per frame,
            // checked in that order.
            if (KeyState.isPressed(32)) {
                plotIndex = 0;
            } else if (KeyState.isPressed(1)) {
                plotIndex = 1;
            } else if (KeyState.isPressed(128)) {
                plotIndex = 2;
            }
            if (KeyState.isPressed(327680)) {
                switch (farmAction) {
                    case 4:
                        // Planting only opens the seed picker on an empty plot; on any other plot
                        // it shows the occupied message.
                        if (plotGrowth[plotIndex] == -1) {
                            choosingSeed = true;
                            break;
                        }
                        farmMessage = true;
                        break;
                    case 5:
                        // Watering and fertilizing only set a flag for this visit. The message
                        // opens in every case, and paintFarm chooses its text from the plot state.
                        if (plotGrowth[plotIndex] >= 0) {
                            if (!watered[plotIndex]) {
                                watered[plotIndex] = true;
                                farmMessage = true;
                                break;
                            }
                            farmMessage = true;
                            break;
                        }
                        farmMessage = true;
                        break;
                    case 6:
                        if (plotGrowth[plotIndex] >= 0) {
                            if (!fertilized[plotIndex]) {
                                fertilized[plotIndex] = true;
                                farmMessage = true;
                                break;
                            }
                            farmMessage = true;
                            break;
                        }
                        farmMessage = true;
                        break;
                    case 7:
                        // Harvesting needs growth 6 or more. It adds one of the planted flower to
                        // inventory row 1, empties the plot and sets harvested so paintFarm shows
                        // the harvest line.
                        if (plotGrowth[plotIndex] >= 6) {
                            harvested = true;
                            inventory[1][plotFlower[plotIndex]]++;
                            plotGrowth[plotIndex] = -1;
                            farmMessage = true;
                            break;
                        }
                        farmMessage = true;
                        break;
                    case 8:
                        // Removing takes two presses. The first, on a planted plot, raises the
                        // question and calls KeyState.reset(). A second confirm empties the plot.
                        // On an empty plot the message opens instead.
                        if (confirmingRemove) {
                            plotGrowth[plotIndex] = -1;
                            confirmingRemove = false;
                            return;
                        }
                        if (!confirmingRemove) {
                            if (plotGrowth[plotIndex] >= 0) {
                                confirmingRemove = true;
                                KeyState.reset();
                                break;
                            }
                            farmMessage = true;
                        }
                        break;
                    default:
                        break;
                }
            }
            // Back cancels the remove question if it is open. Otherwise it grows the plants and
            // saves their growth through growPlants, clears gameVars[19] and leaves to state 4.
            if (KeyState.isPressed(131072)) {
                if (confirmingRemove) {
                    confirmingRemove = false;
                } else {
                    growPlants();
                    GameEngine.gameVars[19] = 0;
                    GameEngine.changeState((byte) 4);
                }
            }
        }
    }
}
