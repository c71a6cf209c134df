/*
 * Shows a purchase screen with the item name and price and leads the player through it: Buy opens
 * a connection notice, whose confirm command starts unnamed.PaymentRequest with the price and
 * codeTag and shows GameCanvas.paymentForm. Back returns to the game screen and restores the scene
 * for the shop that opened the form. onPaymentSuccess grants the reward selected by
 * GameCanvas.shopIndex, saves, and removes Buy. The commands and the notice form are static, so
 * all instances share them and each new form replaces them.
 */
package com.quavara.demon;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

public final class PurchaseForm extends Form implements CommandListener
{
    private static Command cmdBuy   = null;
    private static Command cmdBack  = null;
    private static Command cmdConfirm = null;
    private static Form confirmForm = null;

    private String itemName;
    private int    price;
    private String codeTag = "PAYMENT_CODE_PLACEHOLDER";

    public PurchaseForm(String title, String itemName, int price)
    {
        super(title);
        this.itemName = itemName;
        this.price = price;
        append("提示：");
        append(new StringBuffer("\r\n购买内容：").append(this.itemName).toString());
        append(new StringBuffer("支付金额：").append(this.price).append("元").toString());
        append("\r\n");
        append("（通过网游产品代收，您将收到一条网游道具扣费信息）客服电话4000000000");
        append("\r\n");
        // Type 2 is Command.BACK and 8 is Command.ITEM; commandAction matches commands by identity
        // against the current static ones.
        cmdBack = new Command("返回", 2, 1);
        cmdBuy  = new Command("购买", 8, 1);
        this.addCommand(cmdBuy);
        this.addCommand(cmdBack);
        this.setCommandListener(this);
        // ignoreHide is set when the form is built and cleared only on the Back path below.
        GameCanvas.ignoreHide = true;
    }

    public final void commandAction(Command command, Displayable displayable)
    {
        if (command == cmdBuy)
        {
            // Buy shows a notice form whose confirm command (type 7, Command.EXIT) reports back to
            // this same listener.
            confirmForm = new Form("联网提示");
            confirmForm.append("友情提示：");
            confirmForm.append("\r\n请选择允许移动梦网/CMWAP连接模式付费。无此两项连接方式，请将手机设置CMWAP连接。");
            cmdConfirm = new Command("确定", 7, 1);
            confirmForm.addCommand(cmdConfirm);
            confirmForm.setCommandListener(this);
            GameMidlet.display.setCurrent(confirmForm);
            return;
        }
        if (command == cmdConfirm)
        {
            // The notice form is emptied and dropped before switching to the payment screen, and
            // the request receives this form.
            this.removeCommand(cmdConfirm);
            confirmForm.deleteAll();
            confirmForm = null;
            GameMidlet.display.setCurrent(GameCanvas.paymentForm);
            append("\r\n正在请求付费,请稍候...");

            new unnamed.PaymentRequest(this).requestPayment(price, codeTag);
            return;
        }
        if (command == cmdBack)
        {
            GameMidlet.display.setCurrent(GameMidlet.gameScreen);
            // Back restores the screen matching the shop: for shop 0 in purchaseMode 0 it shows
            // scene 11 if no revive is owned, otherwise the death popup with the revive option;
            // shop 6 moves the hero 10 pixels and returns him to idle.
            switch (GameCanvas.shopIndex)
            {
                case 0:
                    if (GameCanvas.purchaseMode == 0)
                    {
                        if (GameCanvas.reviveCount == 0)
                        {
                            GameResources.setScene((byte)11);
                            GameCanvas.subState = 11;
                        }
                        else
                        {
                            GameCanvas.deathChoice = 1;
                            GameResources.setScene((byte)12);
                            GameCanvas.popupLines = GameResources.wrapText(GameDataTables.BUY[7][1], 8);
                        }
                    }
                    else if (GameCanvas.purchaseMode == 1)
                    {
                        GameResources.setScene((byte)6);
                    }
                    break;
                case 6:
                    GameCanvas.subState = 5;
                    GameCanvas.hero.posX += 10;
                    GameCanvas.hero.changeState((byte)1);
                    break;
                default:
                    GameResources.setScene((byte)6);
                    break;
            }
            GameMidlet.gameScreen.setFullScreenMode(true);
            GameMidlet.gameScreen.serviceRepaints();
            GameCanvas.ignoreHide = false;
        }
    }

    public final void onPaymentSuccess(int responseCode, String payload)
    {
        // Rewards by shopIndex: 0 grants a revive, 1 and 2 add 1000 or 2500 coins, 3 to 5 upgrade
        // stat 0, 1 or 2, and 6 unlocks the level.
        switch (GameCanvas.shopIndex)
        {
            case 0:
                GameCanvas.reviveCount = 1;
                break;
            case 1:
                GameCanvas.coins += 1000;
                break;
            case 2:
                GameCanvas.coins += 2500;
                break;
            case 3:
                // Each upgrade widens the bar by 4, raises the maximum by four times its base cost
                // (a base of 25 adds 100), and uses up one unit of upgradeStock.
                GameCanvas.hero.barWidths[0] += 4;
                GameCanvas.maxStats[0] += GameDataTables.baseCosts[0] << 2;
                GameCanvas.upgradeStock[0]--;
                break;
            case 4:
                GameCanvas.hero.barWidths[1] += 4;
                GameCanvas.maxStats[1] += GameDataTables.baseCosts[1] << 2;
                GameCanvas.upgradeStock[1]--;
                break;
            case 5:
                GameCanvas.hero.barWidths[2] += 4;
                GameCanvas.maxStats[2] += GameDataTables.baseCosts[2] << 2;
                GameCanvas.upgradeStock[2]--;
                break;
            case 6:
                GameCanvas.levelUnlocked = true;
                break;
        }
        // Data is saved before the success message, and Buy is removed so this form cannot start a
        // second payment.
        GameResources.saveData();
        append("\r\n支付成功!");
        this.removeCommand(cmdBuy);
    }
}
