package com.zalriza.dkp.al.android.x.X007;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.zalriza.dkp.al.android.x.co.as.TokenCompleteTextView;
import com.zalriza.dkp.al.android.x.tb01.request.obj.AccountSearch;

import java.util.List;

/**
 * Recipient field of the boxing screens: each recipient (an account picked from the search
 * suggestions or typed, or a contact group) is a token. A group token carries the group seq in
 * minSeq and the ContactGroupType code in limit and shows the group name (keyword); an account
 * token has minSeq -1 and shows the account id (name).
 */
public class ContactsCompletionView extends TokenCompleteTextView<AccountSearch> {

    public ContactsCompletionView(Context context) {
        super(context);
    }

    public ContactsCompletionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ContactsCompletionView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected View getViewForObject(AccountSearch account) {
        TextView token = new TextView(getContext());
        String label = account.getMinSeq() != -1 && account.getKeyword() != null ? account.getKeyword() : account.getName();
        token.setText(label == null ? "" : label);
        token.setTextColor(0xFFFFFFFF);
        token.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        int pad = (int) (6 * getResources().getDisplayMetrics().density);
        token.setPadding(pad * 2, pad, pad * 2, pad);
        GradientDrawable background = new GradientDrawable();
        background.setColor(account.getMinSeq() != -1 ? 0xFF2E7D32 : 0xFF1565C0);
        background.setCornerRadius(pad * 3);
        token.setBackground(background);
        return token;
    }

    /** Text typed and ended with ',' or ';' is taken as an account id. */
    @Override
    protected AccountSearch defaultObject(String completionText) {
        String id = completionText == null ? "" : completionText.trim();
        if (id.length() == 0) {
            return null;
        }
        AccountSearch account = new AccountSearch();
        account.setName(id);
        return account;
    }

    /** Lays the tokens out again (after the view was re-created or resized). */
    public void redrawTokens() {
        List<AccountSearch> objects = getObjects();
        clear();
        for (AccountSearch object : objects) {
            addObject(object);
        }
    }

    /** Adds each account id in the clipboard's text (separated by ',', ';' or white space). */
    public void pasteFromClipboard() {
        ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard == null || !clipboard.hasPrimaryClip()) {
            return;
        }
        ClipData clip = clipboard.getPrimaryClip();
        if (clip == null || clip.getItemCount() == 0 || clip.getItemAt(0).getText() == null) {
            return;
        }
        for (String part : clip.getItemAt(0).getText().toString().split("[,;\\s]+")) {
            AccountSearch account = defaultObject(part);
            if (account != null) {
                addObject(account);
            }
        }
    }
}
