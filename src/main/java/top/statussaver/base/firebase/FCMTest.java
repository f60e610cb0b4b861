/*
 * Builds sample push messages with a fixed id of 1000 and a placeholder action, and sends them
 * through the same pipeline as real pushes. test picks one of the two at random, so repeated calls
 * exercise both message types. Both samples reuse id 1000, so each one replaces the previous
 * sample notification.
 */
package top.statussaver.base.firebase;

import android.content.Context;
import android.content.Intent;

import java.util.Random;

public class FCMTest {

    public static void showLuckyTaskTest(Context context) {
        Intent intent = new Intent("android.intent.action.TEST");
        FCMMessageTool.sendAppNotificationMessage(context,
                new NFMessage(1000, 1, intent, "New lucky task is open, tap to get👉👉", null, null));
    }

    public static void showBalanceTest(Context context) {
        Intent intent = new Intent("android.intent.action.TEST");
        // Type 2 routes to the report layout, where the summary "666" fills the coins text.
        FCMMessageTool.sendAppNotificationMessage(context,
                new NFMessage(1000, 2, intent, "App Balance", "666", null));
    }

    public static void test(Context context) {
        Random r = new Random();
        boolean del = r.nextBoolean();
        if(del) {
            FCMTest.showLuckyTaskTest(context);
        } else {
            FCMTest.showBalanceTest(context);
        }
    }
}
