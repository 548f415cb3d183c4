/*
 * Stand-in for the date dialog of the simonvt datepicker library, which no registry here serves:
 * a dialog with the platform's DatePicker and a confirm and a cancel button.
 * Only the members StatisticsActivity calls; getMonth() is 1-12.
 */
package net.simonvt.datepicker;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;

public class DialogDatePicker extends Dialog {
    private final DatePicker datePicker;
    private final Button confirm;
    private final Button cancel;

    public DialogDatePicker(Context context, int theme) {
        super(context, theme);
        datePicker = new DatePicker(context);
        confirm = new Button(context);
        confirm.setText("确定");
        cancel = new Button(context);
        cancel.setText("取消");
        LinearLayout buttons = new LinearLayout(context);
        buttons.addView(cancel, new LinearLayout.LayoutParams(0, -2, 1));
        buttons.addView(confirm, new LinearLayout.LayoutParams(0, -2, 1));
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.addView(datePicker);
        content.addView(buttons);
        setContentView(content);
    }

    public void setOnConfirmListener(View.OnClickListener listener) {
        confirm.setOnClickListener(listener);
    }

    public void setOnCancleListener(View.OnClickListener listener) {
        cancel.setOnClickListener(listener);
    }

    public int getYear() {
        return datePicker.getYear();
    }

    public int getMonth() {
        return datePicker.getMonth() + 1;
    }

    public int getDay() {
        return datePicker.getDayOfMonth();
    }
}
