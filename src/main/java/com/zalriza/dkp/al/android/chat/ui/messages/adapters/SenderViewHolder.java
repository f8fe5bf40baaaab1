/*
 * Binds one outgoing chat message into a recycled RecyclerView row. Every message gets the bubble
 * background, a day header, an HH:mm time, a status icon and a click listener, and text messages
 * also get a preview panel for any box embedded in their text. The preview comes first from the
 * activity's static cache, keyed by message id. On a miss, checkTbBoxForPreView extracts box data
 * and setDecryptChatPreview starts a Work0129Worker, whose result reaches mUnBoxingWorkerHandler.
 * The handler fills the panel, drops results whose message id no longer matches mMessageId, and
 * saves a PreViewChatSave so later binds read from the cache. The item view's context must be a
 * MessageListActivity, because several steps cast to it.
 */
package com.zalriza.dkp.al.android.chat.ui.messages.adapters;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.support.constraint.ConstraintLayout;
import com.zalriza.dkp.al.android.R;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalriza.dkp.al.android.TransBoxApplication;
import com.zalriza.dkp.al.android.chat.DecryptPreviewChatParam;
import com.zalriza.dkp.al.android.chat.PreViewChatSave;
import com.zalriza.dkp.al.android.chat.core.messages.models.Message;
import com.zalriza.dkp.al.android.chat.ui.messages.activities.MessageListActivity;
import com.zalriza.dkp.al.android.chat.ui.messages.listeners.OnMessageClickListener;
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
 * View holder for outcoming text messages.
 */
public class SenderViewHolder extends RecyclerView.ViewHolder {
    private final RelativeLayout mBoxRe;
    /**
     * Container of the preview panel. It is hidden for a plain text message and made visible
     * whenever a preview or error text is shown, with a background colour chosen from the box
     * type.
     */
    private final LinearLayout mBoxLn;
    /**
     * Icon for the preview kind. Each of the kinds T, P, V, A and D sets its own drawable, and the
     * error kind E hides the icon.
     */
    private final ImageView mBoxKindIv;
    /**
     * Image area used by the P and V kinds. Boxes not marked as the user's own show
     * BitmapUtil.blurLight output instead of the raw bitmap.
     */
    private final ImageView mPreView;
    /**
     * Text area used by the T, A and D kinds and by error texts. Its colour is switched between a
     * normal and an error colour on every path that shows it.
     */
    private final TextView mPreText;
    /**
     * Id of the message last bound through setMessage. The worker handler compares a result's
     * message id with this to tell whether the holder still shows that message. Only text messages
     * update it, and it starts as an empty string.
     */
    private String mMessageId = "";


    private final TextView mDate;
    private final EmojiTextView mMessage;
    private final TextView mTimestamp;
    private final ConstraintLayout mBackgroundBubble;
    private final ImageView mMessageStatus;

    /**
     * Watermark line, shown only for previews whose box is not marked as the user's own. Its text
     * comes from mUtility.getWatermarkText with the activity's mProfileName.
     */
    private final TextView mWatermarkTv;
    /**
     * Spinner shown while a Work0129Worker runs for this holder. Every handler path that finishes
     * or discards a result hides it again.
     */
    private final ProgressBar mProgressBar;
    /**
     * One Utility per holder, used only to build the watermark text.
     */
    private Utility mUtility = new Utility();

    /**
     * Looks up every child view once, so bind can reuse them each time the row is recycled.
     */
    SenderViewHolder(View itemView) {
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
        mMessageStatus = itemView.findViewById(R.id.message_status);
        mProgressBar = itemView.findViewById(R.id.progressBar);
    }

    /**
     * Called by the adapter for each position. Only messages whose type is exactly "text" touch
     * the preview panel; "image", "file" and any other type skip it. All types still run the
     * bubble, date, timestamp, status and listener steps at the end. Preview work also requires
     * the activity's mIsDoAutoPreView flag to be set.
     */
    void bind(Message previousMessage,
              Message message,
              int position,
              OnMessageClickListener listener) {
       if (!message.getType().equals("image") && !message.getType().equals("file")) {

                if (message.getType().equals("text")) {

                    setMessage(message);
                    mMessage.setVisibility(View.VISIBLE);

                    // Resets every preview view before deciding what to show. The holder may be
                    // recycled from a message that had a preview, and without this reset an old
                    // image, text or watermark could appear on this row.
                    mPreText.setTextColor(itemView.getContext().getResources().getColor(R.color.sc00a_agreecheckbox_col111));
                    mBoxLn.setVisibility(View.GONE);
                    mBoxLn.setBackgroundColor(itemView.getContext().getResources().getColor(R.color.fragmentallbox_backgroundlayout_col206));
                    mBoxKindIv.setImageBitmap(null);
                    mBoxKindIv.setVisibility(View.GONE);
                    mPreView.setVisibility(View.GONE);
                    mPreText.setVisibility(View.GONE);
                    mPreText.setText("");
                    mWatermarkTv.setVisibility(View.GONE);
                    mPreView.setImageBitmap(null);
                    mProgressBar.setVisibility(View.GONE);

                    // Auto preview is switched per activity. When the flag is off, the panel stays
                    // in the hidden state set just above.
                    if (((MessageListActivity) itemView.getContext()).mIsDoAutoPreView) {

                        // The cache is a static map on MessageListActivity keyed by message id. A
                        // preview decrypted once is therefore reused across holders and rebinds
                        // without starting another worker.
                        PreViewChatSave preSave = MessageListActivity.mIsAlreadyDonePreView.get(message.getId());
                        if (preSave != null) {
                            // A cached kind is shown only if it carries its payload: T, A, D and E
                            // need non-empty text, and P and V need a bitmap. An entry that fails
                            // its check falls to the last branch and is decrypted again. For
                            // example, an entry saved with tbcodeType "" after an empty decrypt
                            // takes that path.
                            if (preSave.tbcodeType != null && preSave.tbcodeType.equals("T") && preSave.textString != null && !preSave.textString.equals("")) {
                                mBoxKindIv.setImageResource(R.drawable.box_t_128);
                                if (preSave.isMybox) {
                                    mWatermarkTv.setVisibility(View.GONE);
                                } else {
                                    // Boxes not marked as the user's own get a watermark line
                                    // built from the activity's profile name.
                                    String nextNumber = mUtility.getWatermarkText(((MessageListActivity) itemView.getContext()).mProfileName);
                                    mWatermarkTv.setText(nextNumber);
                                    mWatermarkTv.setVisibility(View.VISIBLE);
                                }
                                mPreText.setTextColor(itemView.getContext().getResources().getColor(R.color.sc00a_agreecheckbox_col111));
                                mPreText.setText(preSave.textString);
                                // boxType 2 selects one background colour and any other value
                                // selects the other. The handler stores 2 only when the worker
                                // returned the box type code "2", and 1 otherwise.
                                if (preSave.boxType == 2) {
                                    mBoxLn.setBackgroundColor(itemView.getContext().getResources().getColor(R.color.fragmentallbox_backgroundlayout_col206));
                                } else {
                                    mBoxLn.setBackgroundColor(itemView.getContext().getResources().getColor(R.color.fragmentallbox_backgroundlayout_col194));
                                }
                                mBoxKindIv.setVisibility(View.VISIBLE);
                                mPreView.setVisibility(View.GONE);
                                mPreText.setVisibility(View.VISIBLE);
                                mBoxLn.setVisibility(View.VISIBLE);
                            } else if (preSave.tbcodeType != null && preSave.tbcodeType.equals("P") && preSave.bitmap != null) {
                                mBoxKindIv.setImageResource(R.drawable.box_i_128);
                                if (preSave.isMybox) {
                                    mPreView.setImageBitmap(preSave.bitmap);
                                    mWatermarkTv.setVisibility(View.GONE);
                                } else {
                                    try {
                                        mPreView.setImageBitmap(BitmapUtil.blurLight(preSave.bitmap, itemView.getContext()));
                                    } catch (Exception e) {
                                        mPreView.setImageBitmap(preSave.bitmap);
                                    }
                                    String nextNumber = mUtility.getWatermarkText(((MessageListActivity) itemView.getContext()).mProfileName);
                                    mWatermarkTv.setText(nextNumber);
                                    mWatermarkTv.setVisibility(View.VISIBLE);
                                }
                                if (preSave.boxType == 2) {
                                    mBoxLn.setBackgroundColor(itemView.getContext().getResources().getColor(R.color.fragmentallbox_backgroundlayout_col206));
                                } else {
                                    mBoxLn.setBackgroundColor(itemView.getContext().getResources().getColor(R.color.fragmentallbox_backgroundlayout_col194));
                                }
                                mBoxKindIv.setVisibility(View.VISIBLE);
                                mPreView.setVisibility(View.VISIBLE);
                                mPreText.setVisibility(View.GONE);
                                mBoxLn.setVisibility(View.VISIBLE);
                            } else if (preSave.tbcodeType != null && preSave.tbcodeType.equals("V") && preSave.bitmap != null) {
                                mBoxKindIv.setImageResource(R.drawable.box_v_128);
                                if (preSave.isMybox) {
                                    mPreView.setImageBitmap(preSave.bitmap);
                                    mWatermarkTv.setVisibility(View.GONE);
                                } else {
                                    try {
                                        mPreView.setImageBitmap(BitmapUtil.blurLight(preSave.bitmap, itemView.getContext()));
                                    } catch (Exception e) {
                                        mPreView.setImageBitmap(preSave.bitmap);
                                    }
                                    String nextNumber = mUtility.getWatermarkText(((MessageListActivity) itemView.getContext()).mProfileName);
                                    mWatermarkTv.setText(nextNumber);
                                    mWatermarkTv.setVisibility(View.VISIBLE);
                                }
                                if (preSave.boxType == 2) {
                                    mBoxLn.setBackgroundColor(itemView.getContext().getResources().getColor(R.color.fragmentallbox_backgroundlayout_col206));
                                } else {
                                    mBoxLn.setBackgroundColor(itemView.getContext().getResources().getColor(R.color.fragmentallbox_backgroundlayout_col194));
                                }
                                mBoxKindIv.setVisibility(View.VISIBLE);
                                mPreView.setVisibility(View.VISIBLE);
                                mPreText.setVisibility(View.GONE);
                                mBoxLn.setVisibility(View.VISIBLE);
                            } else if (preSave.tbcodeType != null && preSave.tbcodeType.equals("A") && preSave.textString != null && !preSave.textString.equals("")) {
                                mBoxKindIv.setImageResource(R.drawable.box_a_128);
                                mPreText.setTextColor(itemView.getContext().getResources().getColor(R.color.sc00a_agreecheckbox_col111));
                                mPreText.setText(preSave.textString);
                                if (preSave.isMybox) {
                                    mWatermarkTv.setVisibility(View.GONE);
                                } else {
                                    String nextNumber = mUtility.getWatermarkText(((MessageListActivity) itemView.getContext()).mProfileName);
                                    mWatermarkTv.setText(nextNumber);
                                    mWatermarkTv.setVisibility(View.VISIBLE);
                                }
                                if (preSave.boxType == 2) {
                                    mBoxLn.setBackgroundColor(itemView.getContext().getResources().getColor(R.color.fragmentallbox_backgroundlayout_col206));
                                } else {
                                    mBoxLn.setBackgroundColor(itemView.getContext().getResources().getColor(R.color.fragmentallbox_backgroundlayout_col194));
                                }
                                mBoxKindIv.setVisibility(View.VISIBLE);
                                mPreView.setVisibility(View.GONE);
                                mPreText.setVisibility(View.VISIBLE);
                                mBoxLn.setVisibility(View.VISIBLE);
                            } else if (preSave.tbcodeType != null && preSave.tbcodeType.equals("D") && preSave.textString != null && !preSave.textString.equals("")) {
                                mBoxKindIv.setImageResource(R.drawable.box_d_128);
                                mPreText.setTextColor(itemView.getContext().getResources().getColor(R.color.sc00a_agreecheckbox_col111));
                                mPreText.setText(preSave.textString);
                                if (preSave.isMybox) {
                                    mWatermarkTv.setVisibility(View.GONE);
                                } else {
                                    String nextNumber = mUtility.getWatermarkText(((MessageListActivity) itemView.getContext()).mProfileName);
                                    mWatermarkTv.setText(nextNumber);
                                    mWatermarkTv.setVisibility(View.VISIBLE);
                                }
                                if (preSave.boxType == 2) {
                                    mBoxLn.setBackgroundColor(itemView.getContext().getResources().getColor(R.color.fragmentallbox_backgroundlayout_col206));
                                } else {
                                    mBoxLn.setBackgroundColor(itemView.getContext().getResources().getColor(R.color.fragmentallbox_backgroundlayout_col194));
                                }
                                mBoxKindIv.setVisibility(View.VISIBLE);
                                mPreView.setVisibility(View.GONE);
                                mPreText.setVisibility(View.VISIBLE);
                                mBoxLn.setVisibility(View.VISIBLE);
                            } else if (preSave.tbcodeType != null && preSave.tbcodeType.equals("E") && preSave.textString != null && !preSave.textString.equals("")) {
                                mPreText.setTextColor(itemView.getContext().getResources().getColor(R.color.boxPreChatTxtLight));
                                mPreText.setText(preSave.textString);
                                mBoxLn.setBackgroundColor(itemView.getContext().getResources().getColor(R.color.sc021_checkbox_col193));
                                mBoxKindIv.setVisibility(View.GONE);
                                mPreView.setVisibility(View.GONE);
                                mPreText.setVisibility(View.VISIBLE);
                                mBoxLn.setVisibility(View.VISIBLE);
                                mWatermarkTv.setVisibility(View.GONE);
                            } else {
                                // A cache entry that fits no kind is treated as a miss. The text
                                // is inspected again, and a new worker starts if it yields box
                                // data. The watermark stays hidden until the handler decides it.
                                String decodeString = checkTbBoxForPreView(message);
                                if (decodeString != null && !decodeString.equals(""))
                                    setDecryptChatPreview(decodeString, message);
                                mWatermarkTv.setVisibility(View.GONE);
                            }
                        } else {
                            // Cache miss. checkTbBoxForPreView returns an empty string for text
                            // that holds no previewable box, and no worker is started in that
                            // case.
                            String decodeString = checkTbBoxForPreView(message);
                            if (decodeString != null && !decodeString.equals("")) {
                                setDecryptChatPreview(decodeString, message);
                            }
                            mWatermarkTv.setVisibility(View.GONE);
                        }
                    }

                }
            } else {
                mMessageId = message.getId();
            }
            // These steps run for every message type, outside the text-only block above.
            setBubble();
            setDate(previousMessage, message, position);
            setTimestamp(message);
            setStatus(message.getStatus());
            setOnMessageClickListener(listener);



    }

    /**
     * Message
     */
    private void setMessage(Message message) {
        // Recording the id here lets the worker handler detect that this holder has since been
        // rebound. Only text messages pass through this method.
        mMessageId = message.getId();
        mMessage.setText(message.getText());
    }

    private void setTimestamp(Message message) {
        // Formats the message timestamp as 24-hour hours and minutes, for example 14:05 rather
        // than 2:05.
        mTimestamp.setText(TimeUtils.formatTimestamp(message.getTimestamp(), "HH:mm"));
    }

    /**
     * Date
     */
    private void setDate(Message previousMessage, Message message, int position) {
        // The header text is always set, and visibility decides whether it shows. A null previous
        // message, or position 0, always shows it.
        Date previousDate = null;
        if (previousMessage != null)
            previousDate = new Date(previousMessage.getTimestamp());
        Date currentDate = new Date(message.getTimestamp());
        // Messages from today show a fixed string resource instead of a formatted date.
        if (TimeUtils.isDateToday(message.getTimestamp())) {
            mDate.setText(itemView.getContext().getString(R.string.date_today));
        } else {
            mDate.setText(TimeUtils.getFormattedTimestamp(itemView.getContext(), message.getTimestamp()));
        }
        if (previousDate != null && position > 0) {
            // The header is hidden when TimeUtils.getDateWithWeekday gives equal strings for this
            // message and the one before it. Consecutive messages under the same header then show
            // it only once.
            if (TimeUtils.getDateWithWeekday(currentDate).equals(TimeUtils.getDateWithWeekday(previousDate))) {
                mDate.setVisibility(View.GONE);
            } else {
                mDate.setVisibility(View.VISIBLE);
            }
        } else {
            mDate.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Bubble
     */
    private void setBubble() {
        // ImageUtils.changeDrawableColor tints a drawable resource with a colour resource, so
        // every sent message gets the same tinted bubble.
        Drawable drawable = ImageUtils.changeDrawableColor(itemView.getContext(), R.color.example_1_bubble_outgoing_background, R.drawable.example_1_bubble);
        mBackgroundBubble.setBackground(drawable);
    }

    /**
     * Status
     */
    private void setStatus(long status) {
        // Status codes 0, 100 and 250 each select a drawable. Any other value sets exists to false
        // and leaves the status view's background untouched. On a recycled holder, that background
        // keeps whatever the previously bound message set.
        Drawable drawable = null;
        boolean exists = true;
        if (status == 0L) {
            drawable = itemView.getContext().getResources().getDrawable(R.drawable.ic_message_sending);
        } else if (status == 100L) {
            drawable = itemView.getContext().getResources().getDrawable(R.drawable.ic_message_sent);
        } else if (status == 250L) {
            drawable = itemView.getContext().getResources().getDrawable(R.drawable.ic_message_received);
        } else {
            exists = false;
        }
        // drawable is non-null exactly when exists is true, so the two checks agree.
        if (drawable != null && exists) {
            mMessageStatus.setBackground(drawable);
        }
    }

    /**
     * Listener
     */

    private void setOnMessageClickListener(OnMessageClickListener callback) {
        // A new listener replaces the old one on each bind. It reports clicks on the message text
        // through onMessageNotLinkClick, passing the text view. The callback is captured here and
        // must be non-null when the user clicks.
        mMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onMessageNotLinkClick(mMessage);
            }
        });
    }


    /**
     * Starts decryption of box data off the bind path. The worker gets the application, this
     * holder's handler and a parameter object. The object's previewParam carries only the message
     * id, which comes back in the result and keys both the staleness check and the cache entry.
     */
    private void setDecryptChatPreview(final String decodeString, final Message message) {
        // The spinner stays visible until the handler receives code 5 or any code other than 3.
        mProgressBar.setVisibility(View.VISIBLE);
        DecryptPreviewChatParam param = new DecryptPreviewChatParam();
        param.messageId = message.getId();


        Work0129WorkerParam wparam = new Work0129WorkerParam();
        wparam.code = decodeString;
        wparam.preview = param;
        Work0129Worker SRW = new Work0129Worker((TransBoxApplication) itemView.getContext().getApplicationContext(), mUnBoxingWorkerHandler, wparam);
        // Each cache miss starts its own worker. The first matching result writes the cache entry,
        // and a later result for the same id replaces it.
        SRW.start();
    }

    /**
     * Built with the no-argument Handler constructor, so it runs on the looper of the thread that
     * creates the holder. For a RecyclerView holder this is the main thread, which is why results
     * can update views here. msg.what selects the action: 3 does nothing, 5 carries a
     * Work0129WorkerParam result, and every other code clears the preview.
     */
    private Handler mUnBoxingWorkerHandler = new Handler() {
    @Override
    public void handleMessage(android.os.Message msg) {

        switch (msg.what) {
            case 3:
                // nothing to update
                break;

            case 5:
                // decryption result from the worker
                Work0129WorkerParam output = (Work0129WorkerParam) msg.obj;
                // These locals collect what the finally block writes to the cache. On any path
                // that shows nothing they keep their defaults: empty kind, empty text, no bitmap,
                // not own, and box type 1.
                String boxType = "";
                String textStringFinal = "";

                Bitmap bitmapfinal = null;
                boolean isMybox = false;
                int tbBoxTypeInt = 1;

                // If the holder now shows a different message, the result is dropped without
                // touching the panel and without being cached, so that message is decrypted again
                // when next bound. For example, a worker starts for id a and the row is rebound to
                // b. mMessageId is now b, so only the spinner is hidden.
                if (output.preview.messageId != null && mMessageId != null && !output.preview.messageId.equals(mMessageId)) {
                    // the holder has been rebound to another message
                    mProgressBar.setVisibility(View.GONE);
                } else {

                    try {
                        // A null result is treated like "OK". Any other result string is shown as
                        // the error text.
                        if (output.status == null || output.status.equals("OK")) {

                            String decodeString = "";
                            // The kind is picked by which payload is non-null. T requires every
                            // other payload to be null; otherwise P wins over V, V over A, and A
                            // over D. Text payloads are decoded as UTF-8.
                            if (output.dataPart1 != null && output.dataPart2 == null && output.dataPart3 == null && output.dataPart5 == null && output.dataPart4 == null) {
                                decodeString = new String(output.dataPart1, "UTF-8");
                                if (!decodeString.equals("")) {
                                    boxType = "T";
                                    textStringFinal = decodeString;

                                    mBoxKindIv.setImageResource(R.drawable.box_t_128);
                                    if (output.sameKey) {
                                        isMybox = true;
                                        mWatermarkTv.setVisibility(View.GONE);
                                    } else {
                                        isMybox = false;
                                        String nextNumber = mUtility.getWatermarkText(((MessageListActivity) itemView.getContext()).mProfileName);
                                        mWatermarkTv.setText(nextNumber);
                                        mWatermarkTv.setVisibility(View.VISIBLE);
                                    }
                                    mPreText.setTextColor(itemView.getContext().getResources().getColor(R.color.sc00a_agreecheckbox_col111));
                                    mPreText.setText(decodeString);
                                    // The box type code is compared as the string "2". A null or
                                    // any other code keeps tbBoxTypeInt at 1.
                                    if (output.type != null && output.type.equals(String.valueOf(2))) {
                                        mBoxLn.setBackgroundColor(itemView.getContext().getResources().getColor(R.color.fragmentallbox_backgroundlayout_col206));
                                        tbBoxTypeInt = 2;
                                    } else {
                                        mBoxLn.setBackgroundColor(itemView.getContext().getResources().getColor(R.color.fragmentallbox_backgroundlayout_col194));
                                    }
                                    mBoxKindIv.setVisibility(View.VISIBLE);
                                    mPreView.setVisibility(View.GONE);
                                    mPreText.setVisibility(View.VISIBLE);
                                    mBoxLn.setVisibility(View.VISIBLE);

                                } else {
                                    // An empty decoded text clears the icon and text and leaves
                                    // the kind empty. The cache then gets an entry that bind
                                    // treats as a miss.
                                    mBoxKindIv.setImageBitmap(null);
                                    mPreText.setText("");
                                    mWatermarkTv.setVisibility(View.GONE);
                                }
                            } else if (output.dataPart2 != null) {
                                // When BitmapUtil.decodeSampled returns null, the image is cleared
                                // instead of showing the P panel, and the kind stays empty.
                                Bitmap mBitmap = BitmapUtil.decodeSampled(output.dataPart2);

                                if (mBitmap != null) {
                                    boxType = "P";
                                    textStringFinal = "";
                                    bitmapfinal = mBitmap;
                                    mBoxKindIv.setImageResource(R.drawable.box_i_128);
                                    if (output.sameKey) {
                                        isMybox = true;
                                        mPreView.setImageBitmap(mBitmap);
                                        mWatermarkTv.setVisibility(View.GONE);
                                    } else {
                                        isMybox = false;
                                        try {
                                            mPreView.setImageBitmap(BitmapUtil.blurLight(mBitmap, itemView.getContext()));
                                        } catch (Exception e) {
                                            mPreView.setImageBitmap(mBitmap);
                                        }
                                        String nextNumber = mUtility.getWatermarkText(((MessageListActivity) itemView.getContext()).mProfileName);
                                        mWatermarkTv.setText(nextNumber);
                                        mWatermarkTv.setVisibility(View.VISIBLE);
                                    }
                                    if (output.type != null && output.type.equals(String.valueOf(2))) {
                                        mBoxLn.setBackgroundColor(itemView.getContext().getResources().getColor(R.color.fragmentallbox_backgroundlayout_col206));
                                        tbBoxTypeInt = 2;
                                    } else {
                                        mBoxLn.setBackgroundColor(itemView.getContext().getResources().getColor(R.color.fragmentallbox_backgroundlayout_col194));
                                    }
                                    mBoxKindIv.setVisibility(View.VISIBLE);
                                    mPreView.setVisibility(View.VISIBLE);
                                    mPreText.setVisibility(View.GONE);
                                    mBoxLn.setVisibility(View.VISIBLE);
                                } else {
                                    mBoxKindIv.setImageBitmap(null);
                                    mPreView.setImageBitmap(null);
                                    mWatermarkTv.setVisibility(View.GONE);
                                }
                            } else {
                                // V is checked only when there is no P payload, and it takes the
                                // same bitmap path as P.
                                if (output.dataPart3 != null) {
                                    Bitmap mBitmap = BitmapUtil.decodeSampled(output.dataPart3);
                                    if (mBitmap != null) {
                                        boxType = "V";
                                        textStringFinal = "";
                                        bitmapfinal = mBitmap;
                                        mBoxKindIv.setImageResource(R.drawable.box_v_128);
                                        if (output.sameKey) {
                                            isMybox = true;
                                            mPreView.setImageBitmap(mBitmap);
                                            mWatermarkTv.setVisibility(View.GONE);
                                        } else {
                                            isMybox = false;
                                            try {
                                                mPreView.setImageBitmap(BitmapUtil.blurLight(mBitmap, itemView.getContext()));
                                            } catch (Exception e) {
                                                mPreView.setImageBitmap(mBitmap);
                                            }
                                            String nextNumber = mUtility.getWatermarkText(((MessageListActivity) itemView.getContext()).mProfileName);
                                            mWatermarkTv.setText(nextNumber);
                                            mWatermarkTv.setVisibility(View.VISIBLE);
                                        }
                                        if (output.type != null && output.type.equals(String.valueOf(2))) {
                                            mBoxLn.setBackgroundColor(itemView.getContext().getResources().getColor(R.color.fragmentallbox_backgroundlayout_col206));
                                            tbBoxTypeInt = 2;
                                        } else {
                                            mBoxLn.setBackgroundColor(itemView.getContext().getResources().getColor(R.color.fragmentallbox_backgroundlayout_col194));
                                        }
                                        mBoxKindIv.setVisibility(View.VISIBLE);
                                        mPreView.setVisibility(View.VISIBLE);
                                        mPreText.setVisibility(View.GONE);
                                        mBoxLn.setVisibility(View.VISIBLE);
                                    } else {
                                        mBoxKindIv.setImageBitmap(null);
                                        mPreView.setImageBitmap(null);
                                        mWatermarkTv.setVisibility(View.GONE);
                                    }
                                } else {
                                    // A, and then D, are tried only when both P and V are absent.
                                    // Both use the text path.
                                    if (output.dataPart5 != null) {
                                        decodeString = new String(output.dataPart5, "UTF-8");
                                        if (!decodeString.equals("")) {

                                            boxType = "A";
                                            textStringFinal = decodeString;
                                            mBoxKindIv.setImageResource(R.drawable.box_a_128);
                                            if (output.sameKey) {
                                                isMybox = true;
                                                mWatermarkTv.setVisibility(View.GONE);
                                            } else {
                                                isMybox = false;
                                                String nextNumber = mUtility.getWatermarkText(((MessageListActivity) itemView.getContext()).mProfileName);
                                                mWatermarkTv.setText(nextNumber);
                                                mWatermarkTv.setVisibility(View.VISIBLE);
                                            }
                                            mPreText.setTextColor(itemView.getContext().getResources().getColor(R.color.sc00a_agreecheckbox_col111));
                                            mPreText.setText(decodeString);
                                            if (output.type != null && output.type.equals(String.valueOf(2))) {
                                                mBoxLn.setBackgroundColor(itemView.getContext().getResources().getColor(R.color.fragmentallbox_backgroundlayout_col206));
                                                tbBoxTypeInt = 2;
                                            } else {
                                                mBoxLn.setBackgroundColor(itemView.getContext().getResources().getColor(R.color.fragmentallbox_backgroundlayout_col194));
                                            }
                                            mBoxKindIv.setVisibility(View.VISIBLE);
                                            mPreView.setVisibility(View.GONE);
                                            mPreText.setVisibility(View.VISIBLE);
                                            mBoxLn.setVisibility(View.VISIBLE);
                                        } else {
                                            mBoxKindIv.setImageBitmap(null);
                                            mPreText.setText("");
                                            mWatermarkTv.setVisibility(View.GONE);
                                        }
                                    } else {
                                        if (output.dataPart4 != null) {
                                            decodeString = new String(output.dataPart4, "UTF-8");
                                            if (!decodeString.equals("")) {
                                                boxType = "D";
                                                textStringFinal = decodeString;
                                                mBoxKindIv.setImageResource(R.drawable.box_d_128);
                                                if (output.sameKey) {
                                                    isMybox = true;
                                                    mWatermarkTv.setVisibility(View.GONE);
                                                } else {
                                                    isMybox = false;
                                                    String nextNumber = mUtility.getWatermarkText(((MessageListActivity) itemView.getContext()).mProfileName);
                                                    mWatermarkTv.setText(nextNumber);
                                                    mWatermarkTv.setVisibility(View.VISIBLE);
                                                }
                                                mPreText.setTextColor(itemView.getContext().getResources().getColor(R.color.sc00a_agreecheckbox_col111));
                                                mPreText.setText(decodeString);
                                                if (output.type != null && output.type.equals(String.valueOf(2))) {
                                                    mBoxLn.setBackgroundColor(itemView.getContext().getResources().getColor(R.color.fragmentallbox_backgroundlayout_col206));
                                                    tbBoxTypeInt = 2;
                                                } else {
                                                    mBoxLn.setBackgroundColor(itemView.getContext().getResources().getColor(R.color.fragmentallbox_backgroundlayout_col194));
                                                }
                                                mBoxKindIv.setVisibility(View.VISIBLE);
                                                mPreView.setVisibility(View.GONE);
                                                mPreText.setVisibility(View.VISIBLE);
                                                mBoxLn.setVisibility(View.VISIBLE);
                                            } else {
                                                mBoxKindIv.setImageBitmap(null);
                                                mPreText.setText("");
                                                mWatermarkTv.setVisibility(View.GONE);
                                            }
                                        } else {
                                            // With no payload at all, the flag is read with
                                            // Boolean.valueOf. Any non-empty validFlag other than
                                            // "true" (in any case) counts as false, shows a fixed
                                            // error string resource and caches kind E. A null,
                                            // empty or true flag shows nothing and caches an empty
                                            // kind.
                                            if (output.encrypted != null && !output.encrypted.equals("") && !Boolean.valueOf(output.encrypted)) {
                                                textStringFinal = itemView.getContext().getResources().getString(R.string.x0130ret2_error);
                                                boxType = "E";
                                                mPreText.setTextColor(itemView.getContext().getResources().getColor(R.color.boxPreChatTxtLight));
                                                mPreText.setText(textStringFinal);
                                                mBoxLn.setBackgroundColor(itemView.getContext().getResources().getColor(R.color.sc021_checkbox_col193));
                                                mBoxKindIv.setVisibility(View.GONE);
                                                mPreView.setVisibility(View.GONE);
                                                mPreText.setVisibility(View.VISIBLE);
                                                mBoxLn.setVisibility(View.VISIBLE);
                                                mWatermarkTv.setVisibility(View.GONE);
                                            }
                                        }
                                    }
                                }
                            }
                        } else {
                            // A result other than null or "OK" is shown verbatim in error colours.
                            // It is cached as kind E with that text, so bind redisplays it without
                            // starting another worker.
                            boxType = "E";
                            textStringFinal = output.status;
                            mPreText.setTextColor(itemView.getContext().getResources().getColor(R.color.boxPreChatTxtLight));
                            mPreText.setText(output.status);
                            mBoxLn.setBackgroundColor(itemView.getContext().getResources().getColor(R.color.sc021_checkbox_col193));
                            mBoxKindIv.setVisibility(View.GONE);
                            mPreView.setVisibility(View.GONE);
                            mPreText.setVisibility(View.VISIBLE);
                            mBoxLn.setVisibility(View.VISIBLE);
                            mWatermarkTv.setVisibility(View.GONE);
                        }
                    } catch (Exception e) {
                        // Exceptions, such as an unsupported encoding or a failed cast, are only
                        // printed. The finally block still caches the locals as they stood when
                        // the exception was thrown.
                        e.printStackTrace();
                    }  finally {
                        // The cache entry is written for every result that matches the bound
                        // message, whichever branch ran, and the spinner is hidden last.
                        PreViewChatSave preSave = new PreViewChatSave();
                        preSave.boxType = tbBoxTypeInt;
                        preSave.tbcodeType = boxType;
                        preSave.textString = textStringFinal;
                        preSave.bitmap = bitmapfinal;
                        preSave.isMybox = isMybox;
                        // processSts is set to "f"; nothing in this holder reads it back.
                        preSave.processSts = "f";

                        // Removing and then putting replaces any earlier entry for this id,
                        // including one written by an earlier worker.
                        MessageListActivity.mIsAlreadyDonePreView.remove(output.preview.messageId);
                        MessageListActivity.mIsAlreadyDonePreView.put(output.preview.messageId, preSave);
                        mProgressBar.setVisibility(View.GONE);
                    }
                }
                break;

            default:
                // any other state clears the preview
                try {
                    // Any code other than 3 or 5 hides every preview view and clears its content.
                    // The finally block hides the spinner even if a view call throws.
                    mBoxKindIv.setImageBitmap(null);
                    mPreText.setText("");
                    mPreView.setImageBitmap(null);
                    mBoxKindIv.setVisibility(View.GONE);
                    mPreView.setVisibility(View.GONE);
                    mPreText.setVisibility(View.GONE);
                    mBoxLn.setVisibility(View.GONE);
                    mWatermarkTv.setVisibility(View.GONE);
                } catch (Exception e) {
                } finally {
                    mProgressBar.setVisibility(View.GONE);
                }
                break;
        }
    }
};

    /**
     * Decides whether a message text holds box data worth decrypting. It returns the box data only
     * when the application's getBoxGeneralInfo reports a valid box of kind P. Null or empty text,
     * an invalid box, kind E or any other kind all return an empty string, which bind takes as no
     * preview.
     */
    private final String checkTbBoxForPreView(final Message message) {
        String decodeMission = "";
        String tdata = message.getText();
        if (tdata != null && !tdata.equals("")) {
            String exByteString = "";


            try {
                String nextNumber = tdata.replaceAll("\\s+", "EPO!4E08");
                exByteString = nextNumber.replaceAll("EPO!4E08", " ");
            } catch (Exception e) {
                exByteString = tdata;
            }

            if (exByteString != null && !exByteString.equals("")) {
                //pass
            }


            // getBoxGeneralInfo receives the raw message text. Its result is used without a null
            // check, so it must always return an object.
            BoxGeneralInfo genralInfo = ((TransBoxApplication) itemView.getContext().getApplicationContext()).parseBoxGeneralInfo(tdata);


            if (genralInfo.isValid()) {
                if (genralInfo.getType().equals("E")) {
                    // error boxes get no preview
                } else if (genralInfo.getType().equals("P")) {
                    // Only box kind P yields data here. The payload kind (T, P, V, A or D) is
                    // decided later from the worker's output fields.
                    decodeMission = genralInfo.getCode();
                } else {
                    decodeMission = "";
                }
            }
        }
        // The caller tests this value for null and for emptiness before starting a worker.
        return decodeMission;
    }


}
