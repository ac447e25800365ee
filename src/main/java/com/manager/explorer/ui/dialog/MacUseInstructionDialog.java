/*
 * Builds and shows an instruction dialog. Its body text comes from a single string resource split
 * on '#' into pieces that fill three paragraphs and four list items, with bold runs and a tappable
 * e-mail address. The constructor must run initViews, createDialog and fillText in that order: the
 * dialog wraps the inflated contentView, and fillText writes into the view fields that initViews
 * found. show() displays the dialog at most once at a time and logs a statistics event tagged with
 * the caller-supplied source.
 */
package com.manager.explorer.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.StyleSpan;
import android.text.style.TypefaceSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velvatra.exfile.explorer.exmanager.R;
import com.manager.explorer.statistics.StatisticsManager;
import com.manager.explorer.util.FeedbackUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class MacUseInstructionDialog {

    private BaseDialog dialog;

    private Context context;

    private View contentView;
    private TextView point1, point2, point3;
    private TextView content1, content2, content3;
    private TextView item1, item2, item3, item4;

    /**
     * The '#'-separated pieces of the instruction resource, kept after fillText; pieces 0 to 10
     * are required and piece 11 is optional.
     */
    private String[] instructionParts;

    /**
     * Caller-supplied tag, recorded as "from" in the shown event.
     */
    private String source;

    public MacUseInstructionDialog(Context context, String source) {
        this.context = context;
        this.source = source;
        initViews();
        createDialog();
        fillText();
    }

    /**
     * Pieces map as follows, for p0..p11: content1 = p0 + bold(p1) + p2 + bold(p3) + bold(p4);
     * content2 = p5; item1..item4 = p6..p9; content3 = p10 + email link + p11 if present.
     */
    private void fillText() {
        // split by #
        instructionParts = context.getString(R.string.mac_use_instruction_content).split("#");
        String email = context.getString(R.string.email);
        // With fewer than 11 pieces the method returns early, leaving the layout's own text and
        // skipping the margin adjustment, instead of indexing past the array end.
        if (instructionParts.length < 11) {
            return;
        }
        // Cleared before appending so each paragraph is built from empty; append keeps the spans
        // of each SpannableString.
        content1.setText("");
        content1.append(instructionParts[0]);
        content1.append(boldText(instructionParts[1]));
        content1.append(instructionParts[2]);
        content1.append(boldText(instructionParts[3]));
        content1.append(boldText(instructionParts[4]));

        content2.setText(instructionParts[5]);
        item1.setText(instructionParts[6]);
        item2.setText(instructionParts[7]);
        item3.setText(instructionParts[8]);
        item4.setText(instructionParts[9]);

        content3.setText("");
        content3.append(instructionParts[10]);
        content3.append(linkifyEmail(email));
        if (instructionParts.length >= 12) {
            content3.append(instructionParts[11]);
        }

        // Without LinkMovementMethod, taps on the TextView would not reach the ClickableSpan on
        // the e-mail address.
        content3.setMovementMethod(LinkMovementMethod.getInstance());

        // Each point view is pushed down by half the line height of the paragraph next to it,
        // which is why this runs after the text is set.
        setTopMarginByLineHeight(point1, content1);
        setTopMarginByLineHeight(point2, content2);
        setTopMarginByLineHeight(point3, content3);
    }

    private void initViews() {
        contentView = LayoutInflater.from(context).inflate(R.layout.mac_use_instruction, null);
        point1 = contentView.findViewById(R.id.text_point_1);
        point2 = contentView.findViewById(R.id.text_point_2);
        point3 = contentView.findViewById(R.id.text_point_3);
        content1 = contentView.findViewById(R.id.text_content_1);
        content2 = contentView.findViewById(R.id.text_content_2);
        content3 = contentView.findViewById(R.id.text_content_3);
        item1 = contentView.findViewById(R.id.text_item_1);
        item2 = contentView.findViewById(R.id.text_item_2);
        item3 = contentView.findViewById(R.id.text_item_3);
        item4 = contentView.findViewById(R.id.text_item_4);
    }

    private void createDialog() {
        dialog = new BaseDialog.Builder(context)
                .setView(contentView)
                .setSingleButton(R.string.confirm_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setTitle(R.string.mac_use_instruction_title)
                .create();
    }

    /**
     * The isShowing guard keeps repeated calls from re-showing the dialog and logging the event
     * twice.
     */
    public void show() {
        if (!dialog.isShowing()) {
            dialog.show();
            reportShown();
        }
    }

    /**
     * If putting "from" fails, the exception is only printed and the event is still logged with an
     * empty object.
     */
    private void reportShown() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("from", source);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        StatisticsManager.getInstance().logEvent("SMB2_machelp_dialog_show", jsonObject);
    }

    /**
     * Builds new LinearLayout params that copy only width and height from the current ones, so the
     * other margins become 0. The top margin is half the other view's line height, truncated: a 45
     * px line height gives 22 px. The target's parent must accept LinearLayout params.
     */
    public void setTopMarginByLineHeight(TextView indViewNeedToSetMargin, TextView countHeightTextView) {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(indViewNeedToSetMargin.getLayoutParams());
        layoutParams.setMargins(0, (int) (0.5 * countHeightTextView.getLineHeight()), 0, 0);
        indViewNeedToSetMargin.setLayoutParams(layoutParams);
    }

    /**
     * Applies the bold style and the named typeface family across the whole string, from index 0
     * to its length.
     */
    private SpannableString boldText(String string) {
        SpannableString spannableString = new SpannableString(string);
        spannableString.setSpan(new StyleSpan(Typeface.BOLD), 0, string.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new TypefaceSpan("Roboto Medium"), 0, string.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        return  spannableString;
    }

    private SpannableString linkifyEmail(String email) {
        SpannableString spannableString = new SpannableString(email);
        spannableString.setSpan(new UnderlineSpan(), 0, email.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new MailLinkSpan(), 0, email.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        return spannableString;
    }

    /**
     * ClickableSpan calls onClick with the tapped widget, and this opens the feedback e-mail flow
     * through FeedbackUtils with the dialog's context; View.OnClickListener declares the same
     * method, so one body serves both.
     */
    private class MailLinkSpan extends ClickableSpan implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            FeedbackUtils.sendEmail(context);
        }
    }
}
