/*
 * Robolectric tests of the check screen after a checker login. They cover the on-screen keypad,
 * looking up a typed code, the top buttons, codes read by the scanner, and issuing an order's
 * tickets. The helpers read a text from the newest dialog and return the class of the next started
 * activity, consuming that intent so each call sees the following one.
 */
package com.example.wkcc.wkcc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class TicketCheckTest extends ServerTestBase {

    @Before
    public void logInChecker() throws Exception {
        shadowOf(logIn("checker01", "123456")).clearNextStartedActivities();
    }

    private static String dialogText(int id) {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString();
    }

    private static String startedClass(Activity activity) {
        // getNextStartedActivity removes the intent it returns, so repeated calls step through the
        // started screens in order.
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void keypadTypesAtTheCursorAndDeletes() {
        WkConfirmActivity confirm = start(WkConfirmActivity.class, null);
        // tv1 to tv9 type the digits 1 to 9 and tv11 types 0, as the expected 1234567890 shows.
        int[] keys = {R.id.tv1, R.id.tv2, R.id.tv3, R.id.tv4, R.id.tv5, R.id.tv6, R.id.tv7, R.id.tv8, R.id.tv9, R.id.tv11};
        for (int key : keys) {
            click(confirm, key);
        }
        assertEquals("1234567890", text(confirm, R.id.code_et));
        ((android.widget.EditText) confirm.findViewById(R.id.code_et)).setSelection(3);
        click(confirm, R.id.tv10);
        click(confirm, R.id.tv11);
        assertEquals("1204567890", text(confirm, R.id.code_et));
    }

    @Test
    public void keypadLookUpRefusesEmptyAndUnknownCodes() throws Exception {
        WkConfirmActivity confirm = start(WkConfirmActivity.class, null);
        click(confirm, R.id.tv12);
        assertEquals("验证码不能为空", ShadowToast.getTextOfLatestToast());
        // Resetting the toast record lets waitForToast wait for the server's answer instead of
        // returning on the empty-code toast.
        ShadowToast.reset();
        setText(confirm, R.id.code_et, "999999");
        click(confirm, R.id.tv12);
        waitForToast("验证码不存在");
        // An unknown code must open no order screen.
        assertTrue(shadowOf(confirm).peekNextStartedActivity() == null);
    }

    @Test
    public void keypadLookUpShowsTheOrder() throws Exception {
        TicketingSureActivity sure = lookUp("100002");
        assertEquals("手机号：13900000002", text(sure, R.id.phone_tv));
        assertEquals("兑换码：100002", text(sure, R.id.yzm_tv));
        assertEquals("名称:科技馆", text(sure, R.id.name_tv));
        assertEquals("时间:2026-12-21", text(sure, R.id.time_tv));
        assertEquals("数量：4", text(sure, R.id.count_tv));
    }

    @Test
    public void topButtonsOpenSettingsScanAndHistory() {
        WkConfirmActivity confirm = start(WkConfirmActivity.class, null);
        click(confirm, R.id.set);
        assertEquals(SetActivity.class.getName(), startedClass(confirm));
        click(confirm, R.id.smyz);
        assertEquals(DecoderActivity.class.getName(), startedClass(confirm));
        click(confirm, R.id.lsyz);
        assertEquals(ConfirmListActivity.class.getName(), startedClass(confirm));
    }

    @Test
    public void scannedCodeIsConfirmedOrCancelled() throws Exception {
        DecoderActivity decoder = start(DecoderActivity.class, null);
        // The code is fed straight to the scanner callback, with no camera, and a confirmation
        // dialog is expected.
        decoder.onQRCodeRead("100001", null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("您的验证码为100001", dialogText(R.id.txt_msg));
        assertEquals("取消", dialogText(R.id.btn_neg));
        dialog.findViewById(R.id.btn_neg).performClick();
        assertFalse(dialog.isShowing());

        // The second read shows the same dialog object again rather than creating a new one.
        decoder.onQRCodeRead("100003", null);
        assertTrue(dialog.isShowing());
        assertEquals("确定验证", dialogText(R.id.btn_pos));
        // The positive button opens the order screen for the scanned code.
        dialog.findViewById(R.id.btn_pos).performClick();
        TicketingSureActivity sure = start(TicketingSureActivity.class, waitForStart(decoder));
        assertEquals("兑换码：100003", text(sure, R.id.yzm_tv));
    }

    @Test
    public void confirmingIssuesTheTicketsOnce() throws Exception {
        TicketingSureActivity sure = lookUp("100001");
        click(sure, R.id.submit);
        assertEquals("确认出票？", dialogText(R.id.txt_msg));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_pos).performClick();
        // A successful issue returns to the check screen without showing any toast.
        Intent back = waitForStart(sure);
        assertEquals(WkConfirmActivity.class.getName(), back.getComponent().getClassName());
        assertTrue(ShadowToast.getLatestToast() == null);

        // Issuing the same code a second time is refused with the already-issued toast, so an
        // order's tickets go out only once.
        issue("100001");
        waitForToast("该订单已出票");
    }
}
