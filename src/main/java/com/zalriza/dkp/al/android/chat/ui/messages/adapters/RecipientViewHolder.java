/*
 * Binds one received chat message into a recycled list row and, for text messages that carry a
 * valid box of type P, hands the box code to a worker and shows the returned preview under the
 * message. bind first resets the preview views. It then either redraws a PreViewChatSave cached
 * under the message id in MessageListActivity.mIsAlreadyDonePreView, or calls checkTbBoxForPreView
 * and setDecryptChatPreview to start a Work0129Worker. The worker answers through
 * mUnBoxingWorkerHandler, which checks that the result still belongs to mMessageId, draws it with
 * processPreviewTextBox or processPreviewImageHtml, and caches it so later binds skip the worker.
 * After that, bind always sets the bubble, date header, time, sender name and click listener.
 */
package com.zalriza.dkp.al.android.chat.ui.messages.adapters;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalriza.dkp.al.android.R;
import com.zalriza.dkp.al.android.TransBoxApplication;
import com.zalriza.dkp.al.android.chat.DecryptPreviewChatParam;
import com.zalriza.dkp.al.android.chat.PreViewChatSave;
import com.zalriza.dkp.al.android.chat.core.messages.models.Message;
import com.zalriza.dkp.al.android.chat.ui.messages.activities.MessageListActivity;
import com.zalriza.dkp.al.android.chat.ui.messages.listeners.OnMessageClickListener;
import com.zalriza.dkp.al.android.chat.utils.StringUtils;
import com.zalriza.dkp.al.android.chat.utils.TimeUtils;
import com.zalriza.dkp.al.android.chat.utils.image.ImageUtils;
import com.zalriza.dkp.al.android.common.Utility;
import com.zalriza.dkp.al.android.transboxwork.Work0129Worker;
import com.zalriza.dkp.al.android.transboxwork.Work0129WorkerParam;
import com.zalriza.dkp.al.android.util.BitmapUtil;
import com.zalriza.dkp.al.android.x.co.value.BoxGeneralInfo;
import com.vanniktech.emoji.EmojiTextView;

import java.util.Date;

/**
 * Keeps the child views of one received-message row. They are looked up once and reused for every
 * message bound to this holder, so each bind has to overwrite or hide whatever the previous
 * message left in them.
 */
class RecipientViewHolder extends RecyclerView.ViewHolder {

    private final ConstraintLayout mBackgroundBubble;
    private final TextView mDate;
    private final TextView mSenderDisplayName;
    private final TextView mTimestamp;
    private final EmojiTextView mMessage;
    private final TextView mPreText;
    private final TextView mWatermarkTv;
    private final ImageView mPreView;
    private final ImageView mBoxKindIv;
    private final LinearLayout mBoxLn;
    private final RelativeLayout mBoxRe;
    private final ProgressBar mProgressBar;
    /**
     * Id of the message currently bound; the handler accepts a worker result only if it carries
     * this id. It starts empty, so a result with a non-null id that arrives before any bind has
     * set an id is discarded.
     */
    private String mMessageId = "";
    /**
     * Builds the watermark label from the activity's profile name; the label is shown over
     * previews whose sameKey or isMybox flag is false.
     */
    private Utility mUtility = new Utility();

    /**
     * Resolves every child view by id once; the fields are later used without null checks, so the
     * layout must contain each of these ids.
     */
    RecipientViewHolder(View itemView) {
        super(itemView);
        mBoxRe = itemView.findViewById(R.id.box_real);
        mMessage = itemView.findViewById(R.id.message);
        mBoxLn = itemView.findViewById(R.id.box_ll);
        mBoxKindIv = itemView.findViewById(R.id.box_kind_iv);
        mPreView = itemView.findViewById(R.id.preview_iv);
        mPreText = itemView.findViewById(R.id.preview_tv);
        mWatermarkTv = itemView.findViewById(R.id.watermarkTv);
        mDate = itemView.findViewById(R.id.date);
        mTimestamp = itemView.findViewById(R.id.timestamp);
        mBackgroundBubble = itemView.findViewById(R.id.background_bubble);
        mSenderDisplayName = itemView.findViewById(R.id.sender_display_name);
        mProgressBar = itemView.findViewById(R.id.progressBar);
    }

    /**
     * Receives worker results. A Handler made with no arguments is bound to the Looper of the
     * thread that creates the holder, so handleMessage runs there and can change the views
     * directly. Code 5 carries a Work0129WorkerParam result. Any other code clears and hides every
     * preview view. Both paths hide the progress bar that setDecryptChatPreview showed.
     */
    private Handler mUnBoxingWorkerHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message inputMessage) {
            switch (inputMessage.what) {
                // result of the Work0129 preview decryption
                case 5:
                    Work0129WorkerParam chatParam = (Work0129WorkerParam) inputMessage.obj;
                    // Holders are recycled, so a result is applied only while it matches the bound
                    // message id, or when either id is null. Example: a request for message A that
                    // finishes after the row was rebound to message B is dropped and not cached;
                    // only the spinner is hidden.
                    if (chatParam.preview.messageId == null || mMessageId == null ||
                            chatParam.preview.messageId.equals(mMessageId)) {
                        // Defaults that the finally block caches when no branch replaces them:
                        // empty type and text, no bitmap, box kind 1, not the user's own box.
                        String previewText = "";
                        String tbcodeType = "";
                        Bitmap bitmapView = null;
                        int boxKind = 1;
                        boolean isMybox = false;
                        try {
                            // A null status counts as OK. Any other status string is shown as the
                            // error text of an E preview.
                            if (chatParam.status == null || chatParam.status.equals("OK")) {
                                // The data parts are checked in this order: part 1 as UTF-8 text
                                // (T), part 2 as a bitmap (P), part 3 as a bitmap (V), part 5 as
                                // text (A), part 4 as text (D). Only the first match is drawn.
                                // Part 1 is used only when every other part is null, so a result
                                // with both part 1 and part 2 takes the bitmap branch.
                                if (chatParam.dataPart1 != null &&
                                        chatParam.dataPart2 == null && chatParam.dataPart3 == null && chatParam.dataPart5 == null && chatParam.dataPart4 == null) {

                                    String chtText = new String(chatParam.dataPart1, "UTF-8");
                                    // An empty decoded string clears the icon and text and leaves
                                    // the type empty. bind's cache lookup does not match an empty
                                    // type, so the next bind of this message starts the worker
                                    // again.
                                    if (!chtText.equals("")) {

                                        previewText = chtText;
                                        tbcodeType = "T";
                                        // The returned box kind (2 or 1) is cached and later
                                        // decides which background colour bind uses when it
                                        // redraws this entry.
                                        boxKind = processPreviewTextBox(tbcodeType, chtText, chatParam);
                                        // sameKey is cached as isMybox. When bind redraws the
                                        // entry, it blurs images and shows the watermark only if
                                        // this is false.
                                        isMybox = chatParam.sameKey;

                                    } else {
                                        tbcodeType = "";
                                        mBoxKindIv.setImageBitmap(null);
                                        mPreText.setText("");
                                        mWatermarkTv.setVisibility(View.GONE);
                                    }
                                } else if (chatParam.dataPart2 != null) {
                                    // If decodeSampled returns null, the icon and preview image
                                    // are cleared and an empty type is cached, so the next bind
                                    // starts the worker again.
                                    bitmapView = BitmapUtil.decodeSampled(chatParam.dataPart2);
                                    if (bitmapView != null) {
                                        tbcodeType = "P";
                                        boxKind = processPreviewImageHtml(tbcodeType, bitmapView, chatParam);
                                        isMybox = chatParam.sameKey;

                                    } else {
                                        tbcodeType = "";
                                        mBoxKindIv.setImageBitmap(null);
                                        mPreView.setImageBitmap(null);
                                        mWatermarkTv.setVisibility(View.GONE);
                                    }
                                } else if (chatParam.dataPart3 != null) {
                                    // Same handling as the picture branch, but the result is
                                    // tagged V so the video icon is used.
                                    bitmapView = BitmapUtil.decodeSampled(chatParam.dataPart3);
                                    if (bitmapView != null) {
                                        tbcodeType = "V";
                                        boxKind = processPreviewImageHtml(tbcodeType, bitmapView, chatParam);
                                        isMybox = chatParam.sameKey;

                                    } else {
                                        tbcodeType = "";
                                        mBoxKindIv.setImageBitmap(null);
                                        mPreView.setImageBitmap(null);
                                        mWatermarkTv.setVisibility(View.GONE);
                                    }
                                } else if (chatParam.dataPart5 != null) {
                                    // Part 5 is decoded and shown like part 1, but tagged A; an
                                    // empty string again leaves the type empty.
                                    String chtText = new String(chatParam.dataPart5, "UTF-8");
                                    if (!chtText.equals("")) {

                                        previewText = chtText;
                                        tbcodeType = "A";
                                        boxKind = processPreviewTextBox(tbcodeType, chtText, chatParam);
                                        isMybox = chatParam.sameKey;

                                    } else {
                                        tbcodeType = "";
                                        mBoxKindIv.setImageBitmap(null);
                                        mPreText.setText("");
                                        mWatermarkTv.setVisibility(View.GONE);
                                    }
                                } else if (chatParam.dataPart4 != null) {
                                    // Part 4 follows the same text rules, tagged D.
                                    String chtText = new String(chatParam.dataPart4, "UTF-8");
                                    if (!chtText.equals("")) {

                                        previewText = chtText;
                                        tbcodeType = "D";
                                        boxKind = processPreviewTextBox(tbcodeType, chtText, chatParam);
                                        isMybox = chatParam.sameKey;

                                    } else {
                                        tbcodeType = "";
                                        mBoxKindIv.setImageBitmap(null);
                                        mPreText.setText("");
                                        mWatermarkTv.setVisibility(View.GONE);
                                    }
                                } else if (chatParam.encrypted != null && !chatParam.encrypted.equals("") && !Boolean.valueOf(chatParam.encrypted)) {
                                    String errorStr = itemView.getContext().getResources().getString(R.string.x0130ret2_error);

                                    previewText = errorStr;
                                    tbcodeType = "E";
                                    // The box kind returned for an error is ignored, so 1 stays in
                                    // the cache.
                                    processPreviewTextBox(tbcodeType, errorStr, chatParam);
                                }

                            } else {
                                // The status text itself is shown to the user as the error.
                                previewText = chatParam.status;
                                tbcodeType = "E";
                                processPreviewTextBox(tbcodeType, previewText, chatParam);
                            }
                        } catch (Exception e1) {
                            // ignored; the state reached so far is still cached below
                        } finally {
                            // Runs even when a branch throws, so whatever state was reached before
                            // the failure is cached, with processSts "f", under the id carried by
                            // the result.
                            PreViewChatSave mPreViewSave = new PreViewChatSave();
                            mPreViewSave.boxType = boxKind;
                            mPreViewSave.tbcodeType = tbcodeType;
                            mPreViewSave.textString = previewText;
                            mPreViewSave.bitmap = bitmapView;
                            mPreViewSave.isMybox = isMybox;
                            mPreViewSave.processSts = "f";

                            // Removing before putting makes sure a rerun for the same id replaces
                            // the older entry in the shared map.
                            MessageListActivity.mIsAlreadyDonePreView.remove(chatParam.preview.messageId);
                            MessageListActivity.mIsAlreadyDonePreView.put(chatParam.preview.messageId, mPreViewSave);

                            // The spinner is hidden whatever the outcome, including after an
                            // exception.
                            mProgressBar.setVisibility(View.GONE);
                        }
                    } else {
                        mProgressBar.setVisibility(View.GONE);
                    }
                    break;
                default:
                    // Exceptions while resetting the views are ignored, so the finally block still
                    // hides the spinner.
                    try {
                        mBoxKindIv.setImageBitmap(null);
                        mPreText.setText("");
                        mPreView.setImageBitmap(null);
                        mBoxKindIv.setVisibility(View.GONE);
                        mPreView.setVisibility(View.GONE);
                        mPreText.setVisibility(View.GONE);
                        mBoxLn.setVisibility(View.GONE);
                        mWatermarkTv.setVisibility(View.GONE);
                    } catch (Exception ex) {

                    } finally {
                        mProgressBar.setVisibility(View.GONE);
                    }
                    break;

            }
        }
    };

    /**
     * Fills the row for message. before is the previous item, or null, and is used only to decide
     * whether the date header is shown. Image and file messages only record their id. Text
     * messages reset every preview view and then redraw a cached preview or start a new one. The
     * casts to MessageListActivity require that the row was inflated with that activity as its
     * context.
     */
    void bind(@Nullable final Message before, @NonNull final Message message,
              final int position, @NonNull final OnMessageClickListener callback) {

        // The type must not be null because equals is called on it. Types other than image, file
        // and text get no content handling, only the common setters at the end.
        String messageType = message.getType();

        if (messageType.equals("image") ||
                messageType.equals("file")) {

            // image and file messages get no text or box preview here
            mMessageId = message.getId();

        } else if (messageType.equals("text")) {
            // Every preview view is reset first because the recycled holder may still show the
            // previous message's preview, watermark or spinner.
            setMessage(message);
            mMessage.setVisibility(View.VISIBLE);

            mPreText.setTextColor(itemView.getContext().getResources().getColor(R.color.boxPreChatTxtDark));
            mBoxLn.setVisibility(View.GONE);
            mBoxLn.setBackgroundColor(itemView.getContext().getResources().getColor(R.color.BoxM10));
            mBoxKindIv.setImageBitmap(null);
            mBoxKindIv.setVisibility(View.GONE);
            mPreView.setVisibility(View.GONE);
            mPreText.setVisibility(View.GONE);
            mPreText.setText("");
            mWatermarkTv.setVisibility(View.GONE);
            mPreView.setImageBitmap(null);
            mProgressBar.setVisibility(View.GONE);

            String previewText = "";

            // With auto preview on, a cached entry for this id is redrawn without running the
            // worker. With it off, the cache is not read, but a new worker is still started below
            // for a valid P box.
            if (((MessageListActivity) itemView.getContext()).mIsDoAutoPreView) {
                PreViewChatSave mPreView1 = MessageListActivity.mIsAlreadyDonePreView.get(message.getId());
                if (mPreView1 != null) {

                    // Each cached type is redrawn only when its content is present: text for T, A,
                    // D and E, a bitmap for P and V. Anything else, including the empty type
                    // cached after a failed decode, falls through to a new worker run.
                    if (mPreView1.tbcodeType != null && mPreView1.tbcodeType.equals("T") &&
                            mPreView1.textString != null && !mPreView1.textString.equals("")) {

                        mBoxKindIv.setImageResource(R.drawable.box_t_128);
                        // The watermark is shown only over another party's box; it carries the
                        // activity's current profile name.
                        if (mPreView1.isMybox) {
                            mWatermarkTv.setVisibility(View.GONE);
                        } else {
                            String watermarkStrPre = mUtility.getWatermarkText(
                                    ((MessageListActivity) itemView.getContext()).mProfileName
                            );
                            mWatermarkTv.setText(watermarkStrPre);
                            mWatermarkTv.setVisibility(View.VISIBLE);
                        }

                        mPreText.setTextColor(itemView.getContext().getResources().getColor(R.color.boxPreChatTxtDark));

                        mPreText.setText(mPreView1.textString);
                        // A cached box kind of 2 selects the M10 background; 1 or any other value
                        // selects A10.
                        if (mPreView1.boxType == 2) {
                            mBoxLn.setBackgroundColor(itemView.getContext().getResources().getColor(R.color.BoxM10));
                        } else {
                            mBoxLn.setBackgroundColor(itemView.getContext().getResources().getColor(R.color.BoxA10));
                        }

                        mBoxKindIv.setVisibility(View.VISIBLE);
                        mPreView.setVisibility(View.GONE);
                        mPreText.setVisibility(View.VISIBLE);
                        mBoxLn.setVisibility(View.VISIBLE);

                    } else if (mPreView1.tbcodeType != null && mPreView1.tbcodeType.equals("P") &&
                            mPreView1.bitmap != null) {

                        mBoxKindIv.setImageResource(R.drawable.box_i_128);
                        if (mPreView1.isMybox) {
                            mPreView.setImageBitmap(mPreView1.bitmap);
                            mWatermarkTv.setVisibility(View.GONE);
                        } else {
                            // For another party's box the cached bitmap is shown blurred. If
                            // blurring throws, the unblurred bitmap is shown instead.
                            try {
                                mPreView.setImageBitmap(BitmapUtil.blurHeavy(mPreView1.bitmap, itemView.getContext()));
                            } catch (Exception bx) {
                                mPreView.setImageBitmap(mPreView1.bitmap);
                            }
                            String watermarkStrPre = mUtility.getWatermarkText(
                                    ((MessageListActivity) itemView.getContext()).mProfileName
                            );
                            mWatermarkTv.setText(watermarkStrPre);
                            mWatermarkTv.setVisibility(View.VISIBLE);
                        }

                        if (mPreView1.boxType == 2) {
                            mBoxLn.setBackgroundColor(itemView.getContext().getResources().getColor(R.color.BoxM10));
                        } else {
                            mBoxLn.setBackgroundColor(itemView.getContext().getResources().getColor(R.color.BoxA10));
                        }

                        mBoxKindIv.setVisibility(View.VISIBLE);
                        mPreView.setVisibility(View.VISIBLE);
                        mPreText.setVisibility(View.GONE);
                        mBoxLn.setVisibility(View.VISIBLE);

                    } else if (mPreView1.tbcodeType != null && mPreView1.tbcodeType.equals("V") &&
                            mPreView1.bitmap != null) {

                        // Follows the same rules as the P branch; only the icon differs.
                        mBoxKindIv.setImageResource(R.drawable.box_v_128);
                        if (mPreView1.isMybox) {
                            mPreView.setImageBitmap(mPreView1.bitmap);
                            mWatermarkTv.setVisibility(View.GONE);
                        } else {
                            try {
                                mPreView.setImageBitmap(BitmapUtil.blurHeavy(mPreView1.bitmap, itemView.getContext()));
                            } catch (Exception bx) {
                                mPreView.setImageBitmap(mPreView1.bitmap);
                            }
                            String watermarkStrPre = mUtility.getWatermarkText(
                                    ((MessageListActivity) itemView.getContext()).mProfileName
                            );
                            mWatermarkTv.setText(watermarkStrPre);
                            mWatermarkTv.setVisibility(View.VISIBLE);
                        }

                        if (mPreView1.boxType == 2) {
                            mBoxLn.setBackgroundColor(itemView.getContext().getResources().getColor(R.color.BoxM10));
                        } else {
                            mBoxLn.setBackgroundColor(itemView.getContext().getResources().getColor(R.color.BoxA10));
                        }

                        mBoxKindIv.setVisibility(View.VISIBLE);
                        mPreView.setVisibility(View.VISIBLE);
                        mPreText.setVisibility(View.GONE);
                        mBoxLn.setVisibility(View.VISIBLE);

                    } else if (mPreView1.tbcodeType != null && mPreView1.tbcodeType.equals("A") &&
                            mPreView1.textString != null && !mPreView1.textString.equals("")) {

                        // A entries are drawn like T entries, with the dark text colour and the A
                        // icon.
                        mBoxKindIv.setImageResource(R.drawable.box_a_128);
                        mPreText.setTextColor(itemView.getContext().getResources().getColor(R.color.boxPreChatTxtDark));
                        mPreText.setText(mPreView1.textString);

                        if (mPreView1.isMybox) {
                            mWatermarkTv.setVisibility(View.GONE);
                        } else {
                            String watermarkStrPre = mUtility.getWatermarkText(
                                    ((MessageListActivity) itemView.getContext()).mProfileName
                            );
                            mWatermarkTv.setText(watermarkStrPre);
                            mWatermarkTv.setVisibility(View.VISIBLE);
                        }

                        if (mPreView1.boxType == 2) {
                            mBoxLn.setBackgroundColor(itemView.getContext().getResources().getColor(R.color.BoxM10));
                        } else {
                            mBoxLn.setBackgroundColor(itemView.getContext().getResources().getColor(R.color.BoxA10));
                        }

                        mBoxKindIv.setVisibility(View.VISIBLE);
                        mPreView.setVisibility(View.GONE);
                        mPreText.setVisibility(View.VISIBLE);
                        mBoxLn.setVisibility(View.VISIBLE);

                    } else if (mPreView1.tbcodeType != null && mPreView1.tbcodeType.equals("D") &&
                            mPreView1.textString != null && !mPreView1.textString.equals("")) {

                        // D entries follow the same text rules with their own icon.
                        mBoxKindIv.setImageResource(R.drawable.box_d_128);
                        mPreText.setTextColor(itemView.getContext().getResources().getColor(R.color.boxPreChatTxtDark));
                        mPreText.setText(mPreView1.textString);

                        if (mPreView1.isMybox) {
                            mWatermarkTv.setVisibility(View.GONE);
                        } else {
                            String watermarkStrPre = mUtility.getWatermarkText(
                                    ((MessageListActivity) itemView.getContext()).mProfileName
                            );
                            mWatermarkTv.setText(watermarkStrPre);
                            mWatermarkTv.setVisibility(View.VISIBLE);
                        }

                        if (mPreView1.boxType == 2) {
                            mBoxLn.setBackgroundColor(itemView.getContext().getResources().getColor(R.color.BoxM10));
                        } else {
                            mBoxLn.setBackgroundColor(itemView.getContext().getResources().getColor(R.color.BoxA10));
                        }

                        mBoxKindIv.setVisibility(View.VISIBLE);
                        mPreView.setVisibility(View.GONE);
                        mPreText.setVisibility(View.VISIBLE);
                        mBoxLn.setVisibility(View.VISIBLE);

                    } else if (mPreView1.tbcodeType != null && mPreView1.tbcodeType.equals("E") &&
                            mPreView1.textString != null && !mPreView1.textString.equals("")) {

                        // Error entries use the light text colour and the D10 background, with no
                        // icon, image or watermark, matching the E case of processPreviewTextBox.
                        mPreText.setTextColor(itemView.getContext().getResources().getColor(R.color.boxPreChatTxtLight));
                        mPreText.setText(mPreView1.textString);
                        mBoxLn.setBackgroundColor(itemView.getContext().getResources().getColor(R.color.BoxD10));

                        mBoxKindIv.setVisibility(View.GONE);
                        mPreView.setVisibility(View.GONE);
                        mPreText.setVisibility(View.VISIBLE);
                        mBoxLn.setVisibility(View.VISIBLE);
                        mWatermarkTv.setVisibility(View.GONE);

                    } else {
                        // Parses the body again. Only a valid box of type P returns a non-empty
                        // code, and only then are the worker started and the spinner shown.
                        previewText = checkTbBoxForPreView(message);
                        if (previewText != null && !previewText.equals("")) {
                            setDecryptChatPreview(previewText, message);
                        }
                        mWatermarkTv.setVisibility(View.GONE);
                    }
                } else {
                    // Same start-up path as the cache miss above, used when auto preview is off.
                    previewText = checkTbBoxForPreView(message);
                    if (previewText != null && !previewText.equals("")) {
                        setDecryptChatPreview(previewText, message);
                    }
                    mWatermarkTv.setVisibility(View.GONE);
                }
            }
        }

        // These run for every message type, after the content for that type.
        setBubble();
        setDate(before, message, position);
        setTimestamp(message);
        setSenderDisplayName(message);
        setOnMessageClickListener(callback);
    }

    /**
     * Also records the id, so the handler accepts worker results for this message.
     */
    private void setMessage(@NonNull Message message) {
        mMessageId = message.getId();
        mMessage.setText(message.getText());
    }

    /**
     * Formats the epoch-millisecond timestamp as a 24-hour time, so 2:05 pm becomes 14:05.
     */
    private void setTimestamp(@NonNull Message message) {
        String timestamp = TimeUtils.formatTimestamp(message.getTimestamp(),
                "HH:mm");

        mTimestamp.setText(timestamp);
    }

    /**
     * Sets the header to the localized "today" string or a formatted date. It then shows the
     * header for the first row, when before is null, or when the day differs from the previous
     * message. Example: previous message at 23:50 and this one at 00:10 the next day give
     * different day strings, so the header is shown.
     */
    private void setDate(@Nullable final Message before, @NonNull final Message message,
                         final int position) {
        Date dateBefore = null;
        Date date = null;

        if (before != null) {
            dateBefore = new Date(before.getTimestamp());
        }
        date = new Date(message.getTimestamp());

        if (TimeUtils.isDateToday(message.getTimestamp())) {
            mDate.setText(this.itemView.getContext().getString(R.string.date_today));
        } else {
            mDate.setText(TimeUtils.getFormattedTimestamp(this.itemView.getContext(),
                    message.getTimestamp()));
        }

        // getDateWithWeekday gives the calendar day with its weekday, so only messages on the same day
        // share a header.
        if (dateBefore != null && position > 0) {
            String day = TimeUtils.getDateWithWeekday(date);
            String dayBefore = TimeUtils.getDateWithWeekday(dateBefore);

            if (day.equals(dayBefore)) {
                mDate.setVisibility(View.GONE);
            } else {
                mDate.setVisibility(View.VISIBLE);
            }
        } else {
            mDate.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds a bubble drawable tinted with the incoming background colour on each bind and uses it
     * as the bubble background.
     */
    private void setBubble() {
        @NonNull Drawable drawable =
                ImageUtils.changeDrawableColor(
                        itemView.getContext(),
                        R.color.example_1_bubble_incoming_background,
                        R.drawable.example_1_bubble);

        mBackgroundBubble.setBackground(drawable);
    }

    /**
     * Group channel messages show the sender's full name, or an empty label when
     * StringUtils.isValid rejects it. Direct channels and any other kind hide the label.
     */
    private void setSenderDisplayName(Message message) {
        if (message.isGroupChannel()) {
            String senderDisplayName = StringUtils.isValid(message.getSenderFullname()) ?
                    message.getSenderFullname() :
                    "";

            mSenderDisplayName.setVisibility(View.VISIBLE);
            mSenderDisplayName.setText(senderDisplayName);
        } else if (message.isDirectChannel()) {
            mSenderDisplayName.setVisibility(View.GONE);
        } else {
            mSenderDisplayName.setVisibility(View.GONE);
        }
    }

    /**
     * Sets a new listener on each bind, replacing the previous one, so clicks go to the callback
     * from the latest bind. The callback receives the message text view.
     */
    private void setOnMessageClickListener(final OnMessageClickListener callback) {
        mMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onMessageNotLinkClick(mMessage);
            }
        });
    }

    /**
     * Shows the spinner and starts a Work0129Worker with the box code and this holder's handler.
     * The message id goes in preview.messageId. The handler reads it back from the result to match
     * it against mMessageId and to key the cache. The spinner is hidden by the handler or by the
     * next text bind.
     */
    private void setDecryptChatPreview(String tbString, Message message) {

        mProgressBar.setVisibility(View.VISIBLE);

        DecryptPreviewChatParam mParam = new DecryptPreviewChatParam();
        mParam.messageId = message.getId();

        Work0129WorkerParam wrkParam = new Work0129WorkerParam();
        wrkParam.code = tbString;
        wrkParam.preview = mParam;

        new Work0129Worker(
                (TransBoxApplication) itemView.getContext().getApplicationContext(),
                mUnBoxingWorkerHandler,
                wrkParam).start();

    }

    /**
     * Returns the box code to hand to the worker, or an empty string. The empty string is returned
     * when the body is null or empty, or when it does not parse as a valid box of type P.
     */
    private final String checkTbBoxForPreView(Message message) {
        String chettoDec = "";
        String message_body = message.getText();
        if (message_body != null && !message_body.equals("")) {
            String mTmpTx = "EPO!4E08", mTmp2x = " ";
            String normalizedBody;

            try {
                // Two passes through a marker string collapse each whitespace run into one space.
                // If either replaceAll throws, the raw body is used. The collapsed copy is used
                // only for the emptiness check.
                normalizedBody = message_body.replaceAll("\\s+", mTmpTx);
                normalizedBody = normalizedBody.replaceAll(mTmpTx, mTmp2x);
            } catch (Exception px) {
                normalizedBody = message_body;
            }

            if (normalizedBody != null && !normalizedBody.equals("")) {

                // the box info is parsed from the unmodified message text
                BoxGeneralInfo mBoxGeneral =
                        ((TransBoxApplication) itemView.getContext().getApplicationContext()).parseBoxGeneralInfo(message_body);

                // Only a valid box whose type is P gives its code. Any other type, including E,
                // returns an empty string, and no worker is started.
                if (mBoxGeneral.isValid() && !mBoxGeneral.getType().equals("E") &&
                        mBoxGeneral.getType().equals("P")) {
                    chettoDec = mBoxGeneral.getCode();
                } else {
                    chettoDec = "";
                }
            } else {
                chettoDec = "";
            }
        } else {
            chettoDec = "";
        }

        return chettoDec;
    }

    // shows a decrypted picture or video preview and returns the box kind to cache (2 for an M box, else 1)
    private int processPreviewImageHtml(String boxkind, Bitmap bitmapView, Work0129WorkerParam chatParam) {
        int boxKind = 1;
        // Types other than P and V change no view and return 1.
        switch (boxkind) {
            case "P":
                mBoxKindIv.setImageResource(R.drawable.box_i_128);
                // When sameKey is false, the image is blurred, falling back to the unblurred
                // bitmap if blurring throws, and the watermark is shown. When it is true, the
                // image is shown unblurred with no watermark.
                if (!chatParam.sameKey) {
                    try {
                        mPreView.setImageBitmap(BitmapUtil.blurHeavy(bitmapView, itemView.getContext()));
                    } catch (Exception bx) {
                        mPreView.setImageBitmap(bitmapView);
                    }
                    String watermarkStrPre = mUtility.getWatermarkText(
                            ((MessageListActivity) itemView.getContext()).mProfileName
                    );
                    mWatermarkTv.setText(watermarkStrPre);
                    mWatermarkTv.setVisibility(View.VISIBLE);
                } else {
                    mPreView.setImageBitmap(bitmapView);
                    mWatermarkTv.setVisibility(View.GONE);
                }

                // type is compared with the string "2". Null or any other value keeps kind 1 and
                // the A10 background.
                if (chatParam.type != null && chatParam.type.equals(String.valueOf(2))) {
                    mBoxLn.setBackgroundColor(itemView.getContext().getResources().getColor(R.color.BoxM10));
                    boxKind = 2;
                } else {
                    mBoxLn.setBackgroundColor(itemView.getContext().getResources().getColor(R.color.BoxA10));
                }

                mBoxKindIv.setVisibility(View.VISIBLE);
                mPreView.setVisibility(View.VISIBLE);
                mPreText.setVisibility(View.GONE);
                mBoxLn.setVisibility(View.VISIBLE);
                break;
            case "V":
                // Same rules as P with the video icon; the returned kind is cached for bind to
                // reuse.
                mBoxKindIv.setImageResource(R.drawable.box_v_128);
                if (!chatParam.sameKey) {
                    try {
                        mPreView.setImageBitmap(BitmapUtil.blurHeavy(bitmapView, itemView.getContext()));
                    } catch (Exception bx) {
                        mPreView.setImageBitmap(bitmapView);
                    }
                    String watermarkStrPre = mUtility.getWatermarkText(
                            ((MessageListActivity) itemView.getContext()).mProfileName
                    );
                    mWatermarkTv.setText(watermarkStrPre);
                    mWatermarkTv.setVisibility(View.VISIBLE);
                } else {
                    mPreView.setImageBitmap(bitmapView);
                    mWatermarkTv.setVisibility(View.GONE);
                }

                if (chatParam.type != null && chatParam.type.equals(String.valueOf(2))) {
                    mBoxLn.setBackgroundColor(itemView.getContext().getResources().getColor(R.color.BoxM10));
                    boxKind = 2;
                } else {
                    mBoxLn.setBackgroundColor(itemView.getContext().getResources().getColor(R.color.BoxA10));
                }

                mBoxKindIv.setVisibility(View.VISIBLE);
                mPreView.setVisibility(View.VISIBLE);
                mPreText.setVisibility(View.GONE);
                mBoxLn.setVisibility(View.VISIBLE);
                break;
        }
        return boxKind;
    }


    // shows a decrypted text preview or an error and returns the box kind to cache (2 for an M box, else 1)
    private int processPreviewTextBox(String boxkind, String mText, Work0129WorkerParam chatParam){
        int boxKind = 1;
        // Unknown types change no view and return 1. T, A and D differ only in their icon. E hides
        // the icon, image and watermark and always returns 1.
        switch (boxkind) {
            case "T":
                mBoxKindIv.setImageResource(R.drawable.box_t_128);
                // The watermark is shown only when the box was not made with the same key as this
                // user.
                if (!chatParam.sameKey) {
                    String watermarkStrPre = mUtility.getWatermarkText(
                            ((MessageListActivity) itemView.getContext()).mProfileName
                    );
                    mWatermarkTv.setText(watermarkStrPre);
                    mWatermarkTv.setVisibility(View.VISIBLE);
                } else {
                    mWatermarkTv.setVisibility(View.GONE);
                }

                mPreText.setTextColor(itemView.getContext().getResources().getColor(R.color.boxPreChatTxtDark));
                mPreText.setText(mText);
                // A type of "2" selects the M10 background and returns 2, which bind later uses to
                // choose the same colour from the cache.
                if (chatParam.type != null && chatParam.type.equals(String.valueOf(2))) {
                    mBoxLn.setBackgroundColor(itemView.getContext().getResources().getColor(R.color.BoxM10));
                    boxKind = 2;
                } else {
                    mBoxLn.setBackgroundColor(itemView.getContext().getResources().getColor(R.color.BoxA10));
                }

                mBoxKindIv.setVisibility(View.VISIBLE);
                mPreView.setVisibility(View.GONE);
                mPreText.setVisibility(View.VISIBLE);
                mBoxLn.setVisibility(View.VISIBLE);
                break;
            case "A":
                // Same rules as T with the A icon.
                mBoxKindIv.setImageResource(R.drawable.box_a_128);
                if (!chatParam.sameKey) {
                    String watermarkStrPre = mUtility.getWatermarkText(
                            ((MessageListActivity) itemView.getContext()).mProfileName
                    );
                    mWatermarkTv.setText(watermarkStrPre);
                    mWatermarkTv.setVisibility(View.VISIBLE);
                } else {
                    mWatermarkTv.setVisibility(View.GONE);
                }

                mPreText.setTextColor(itemView.getContext().getResources().getColor(R.color.boxPreChatTxtDark));
                mPreText.setText(mText);
                if (chatParam.type != null && chatParam.type.equals(String.valueOf(2))) {
                    mBoxLn.setBackgroundColor(itemView.getContext().getResources().getColor(R.color.BoxM10));
                    boxKind = 2;
                } else {
                    mBoxLn.setBackgroundColor(itemView.getContext().getResources().getColor(R.color.BoxA10));
                }

                mBoxKindIv.setVisibility(View.VISIBLE);
                mPreView.setVisibility(View.GONE);
                mPreText.setVisibility(View.VISIBLE);
                mBoxLn.setVisibility(View.VISIBLE);
                break;
            case "D":
                // Same rules as T with the D icon.
                mBoxKindIv.setImageResource(R.drawable.box_d_128);
                if (!chatParam.sameKey) {
                    String watermarkStrPre = mUtility.getWatermarkText(
                            ((MessageListActivity) itemView.getContext()).mProfileName
                    );
                    mWatermarkTv.setText(watermarkStrPre);
                    mWatermarkTv.setVisibility(View.VISIBLE);
                } else {
                    mWatermarkTv.setVisibility(View.GONE);
                }

                mPreText.setTextColor(itemView.getContext().getResources().getColor(R.color.boxPreChatTxtDark));
                mPreText.setText(mText);
                if (chatParam.type != null && chatParam.type.equals(String.valueOf(2))) {
                    mBoxLn.setBackgroundColor(itemView.getContext().getResources().getColor(R.color.BoxM10));
                    boxKind = 2;
                } else {
                    mBoxLn.setBackgroundColor(itemView.getContext().getResources().getColor(R.color.BoxA10));
                }

                mBoxKindIv.setVisibility(View.VISIBLE);
                mPreView.setVisibility(View.GONE);
                mPreText.setVisibility(View.VISIBLE);
                mBoxLn.setVisibility(View.VISIBLE);
                break;
            case "E":
                // Error text uses the light colour on the D10 background and never depends on
                // chatParam.type.
                mPreText.setTextColor(itemView.getContext().getResources().getColor(R.color.boxPreChatTxtLight));
                mPreText.setText(mText);
                mBoxLn.setBackgroundColor(itemView.getContext().getResources().getColor(R.color.BoxD10));

                mBoxKindIv.setVisibility(View.GONE);
                mPreView.setVisibility(View.GONE);
                mPreText.setVisibility(View.VISIBLE);
                mBoxLn.setVisibility(View.VISIBLE);
                mWatermarkTv.setVisibility(View.GONE);
                break;
        }
        return boxKind;
    }
}
