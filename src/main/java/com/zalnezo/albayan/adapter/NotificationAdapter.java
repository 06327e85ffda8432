/*
 * Renders a paged list of notifications, choosing the icon and message text from each
 * notification's loc key and filling message templates with its loc args. updateNotifications
 * replaces the shown list, leaves out custom-message entries and lowers the total count by one for
 * each. bindNotification asks the OnLoadMoreListener for the next page when the last loaded row is
 * bound while fewer rows are loaded than the total. setLoadMoreListener must be called before that
 * happens, because the listener is used without a null check. Every row's date column is produced
 * by DateHelper.parseTxnDate from the notification's lastUpdate.
 */
package com.zalnezo.albayan.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zalnezo.albayan.AppUtils;
import com.zalnezo.albayan.DateHelper;
import com.zalnezo.albayan.R;
import com.zalnezo.albayan.api.model.NotificationModels.LocalizedNotification;
import com.zalnezo.albayan.common.VAGRoundedStdThinTextView;
import com.zalnezo.albayan.ui.notification.NotificationListFragment;

import java.util.ArrayList;
import java.util.Formatter;
import java.util.List;

public class NotificationAdapter extends RecyclerView.Adapter {

    /**
     * Holds only the entries currently shown. Its contents are replaced on each
     * updateNotifications call, and its size is what getItemCount reports.
     */
    private List<LocalizedNotification> notifications = new ArrayList<>();

    /**
     * The total passed by the caller, less the custom messages filtered out of the current list;
     * it is compared with getItemCount to decide whether more pages remain. Example: a total of 25
     * and a list of 10 containing 2 custom messages give itemCount 23 with 8 rows loaded.
     */
    private int itemCount = 0;

    /**
     * Receives the offset of the next page to load; it is read in bindNotification without a null
     * check.
     */
    private OnLoadMoreListener listener;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder vh, int i) {
        bindNotification((NotificationViewHolder) vh, i);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createNotificationViewHolder(viewGroup, i);
    }

    class NotificationViewHolder extends RecyclerView.ViewHolder {

        private VAGRoundedStdThinTextView descriptionView;

        private VAGRoundedStdThinTextView dateView;

        private ImageView iconView;

        public NotificationViewHolder(View itemView) {
            super(itemView);
            descriptionView =(VAGRoundedStdThinTextView)itemView.findViewById(R.id.txt_notification_desc);
            dateView = (VAGRoundedStdThinTextView)itemView.findViewById(R.id.txt_notification_date);
            iconView = (ImageView) itemView.findViewById(R.id.image_notification);
        }
    }

    public NotificationViewHolder createNotificationViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.fragment_notification_list_item, viewGroup, false);
        return new NotificationViewHolder(view);
    }

    /**
     * Takes the fragment itself, so NotificationListFragment must implement OnLoadMoreListener for
     * this assignment to compile.
     */
    public void setLoadMoreListener(NotificationListFragment notificationFragment) {
        this.listener = notificationFragment;
    }

    /**
     * Replaces the list content instead of appending to it, so callers pass every notification to
     * be shown, not just a newly fetched page. itemCount is reset first and then lowered once for
     * each skipped entry, which keeps it comparable with the filtered list size.
     */
    public void updateNotifications(Context context, List<LocalizedNotification> notifications, int itemCount) {
        this.itemCount = itemCount;
        this.notifications.clear();
        // Custom messages are not listed and do not count towards the total
        for (LocalizedNotification notification : notifications) {
            // The key is compared, ignoring case, with the resource text for the current
            // configuration; a null loc key throws at this call.
            if (!notification.getLocKey().equalsIgnoreCase(context.getString(R.string.custom_message)))
                this.notifications.add(notification);
            else
                this.itemCount--;
        }
        // Forces a full rebind; without it the RecyclerView would keep showing the previous rows
        // and count.
        notifyDataSetChanged();
    }

    /**
     * Fills one row and may request more data. Every branch sets the icon, the description and the
     * date, so a recycled holder never keeps a previous row's values.
     */
    public void bindNotification(NotificationViewHolder notificationViewHolder, int i) {

        // Ask for the next page once the last loaded item is bound
        if (itemCount > getItemCount() && i == getItemCount() - 1) {
            // Example: itemCount 23 with 10 rows loaded; binding position 9 calls onLoadMore(10),
            // the index of the first missing row. Binding position 9 again before new data arrives
            // makes the same call again, since nothing here records that a request is pending.
            listener.onLoadMore(i + 1);
        }

        // One Formatter serves the whole bind, and each path through the branches formats with it
        // at most once. A Formatter appends to its buffer, so a second format call in the same
        // bind would join both results into one string.
        Formatter fmt = new Formatter();
        Context context = notificationViewHolder.dateView.getContext();
        String loc_key = notifications.get(i).getLocKey();
        // Loc keys are matched case-insensitively against string resources in this order. A key
        // that matches no branch shows an empty row.
        if (loc_key.equalsIgnoreCase(context.getString(R.string.welcome_to_agthia))) {
            notificationViewHolder.iconView.setImageDrawable(AppUtils.getDrawableById(R.drawable.logo_navigationbar));
            String myFormattedStringedForLength = context.getString(R.string.notification_welcome_msg);
            // With no args the template resource is shown as it stands, unformatted.
            if (notifications.get(i).getLocArgs().size() >= 1) {

                // String.valueOf on the Formatter yields its buffered text; the first arg is
                // trimmed before it fills the template.
                myFormattedStringedForLength = String.valueOf(fmt.format(context.getString(R.string.notification_welcome_msg), notifications.get(i).getLocArgs().get(0).trim()));
            }
            notificationViewHolder.descriptionView.setText(myFormattedStringedForLength);

            // The date column is built the same way in every matched branch.
            String date = DateHelper.parseTxnDate(notifications.get(i).getLastUpdate());
            notificationViewHolder.dateView.setText(date);
        }

        else if (loc_key.equalsIgnoreCase(context.getString(R.string.wallet_recharge_success))) {
            notificationViewHolder.iconView.setImageDrawable(AppUtils.getDrawableById(R.drawable.notification_icon_wallet));
            String myFormattedStringedForLength = context.getString(R.string.notification_wallet_recharge_successful);
            if (notifications.get(i).getLocArgs().size() >= 1) {
                myFormattedStringedForLength = String.valueOf(fmt.format(context.getString(R.string.notification_wallet_recharge_successful), notifications.get(i).getLocArgs().get(0).trim()));
            }
            notificationViewHolder.descriptionView.setText(myFormattedStringedForLength);

            String date = DateHelper.parseTxnDate(notifications.get(i).getLastUpdate());
            notificationViewHolder.dateView.setText(date);
        } else if (loc_key.equalsIgnoreCase(context.getString(R.string.friend_wallet_success))) {
            notificationViewHolder.iconView.setImageDrawable(AppUtils.getDrawableById(R.drawable.notification_icon_wallet));
            String myFormattedStringedForLength = context.getString(R.string.notification_friend_recharge_successful);
            // Needs two args; with only one, the raw template is shown rather than a partly filled
            // one.
            if (notifications.get(i).getLocArgs().size() >= 2) {
                myFormattedStringedForLength = String.valueOf(
                        fmt.format(context.getString(R.string.notification_friend_recharge_successful),
                                notifications.get(i).getLocArgs().get(0).trim(),
                                notifications.get(i).getLocArgs().get(1).trim()));
            }
            notificationViewHolder.descriptionView.setText(myFormattedStringedForLength);

            String date = DateHelper.parseTxnDate(notifications.get(i).getLastUpdate());
            notificationViewHolder.dateView.setText(date);
        } else if (loc_key.equalsIgnoreCase(context.getString(R.string.bottle_delivered_today))) {
            notificationViewHolder.iconView.setImageDrawable(AppUtils.getDrawableById(R.drawable.notification_icon_delivery));
            // Fixed text: loc args are ignored for this key.
            notificationViewHolder.descriptionView.setText(context.getString(R.string.your_bottle_delivered_today));
            String date = DateHelper.parseTxnDate(notifications.get(i).getLastUpdate());
            notificationViewHolder.dateView.setText(date);
        } else if (loc_key.equalsIgnoreCase(context.getString(R.string.corporate_code_status_update))) {
            notificationViewHolder.iconView.setImageDrawable(AppUtils.getDrawableById(R.drawable.notification_icon_support));
            String myFormattedStringedForLength = context.getString(R.string.notification_corp_code_accepted);
            if (notifications.get(i).getLocArgs().size() >= 1) {
                // Same one-arg pattern as the welcome branch, using the corporate-code-accepted
                // template.
                myFormattedStringedForLength = String.valueOf(fmt.format(context.getString(R.string.notification_corp_code_accepted), notifications.get(i).getLocArgs().get(0).trim()));
            }
            notificationViewHolder.descriptionView.setText(myFormattedStringedForLength);

            String date = DateHelper.parseTxnDate(notifications.get(i).getLastUpdate());
            notificationViewHolder.dateView.setText(date);
        } else if (loc_key.equalsIgnoreCase(context.getString(R.string.low_balance_reminder))) {
            notificationViewHolder.iconView.setImageDrawable(AppUtils.getDrawableById(R.drawable.notification_icon_wallet));
            // Fixed text; loc args are ignored.
            notificationViewHolder.descriptionView.setText(context.getString(R.string.low_balance_reminder_msg));
            String date = DateHelper.parseTxnDate(notifications.get(i).getLastUpdate());
            notificationViewHolder.dateView.setText(date);
        } else if (loc_key.equalsIgnoreCase(context.getString(R.string.card_recharged_by_friend))) {
            notificationViewHolder.iconView.setImageDrawable(AppUtils.getDrawableById(R.drawable.notification_icon_wallet));
            String myFormattedStringedForLength = context.getString(R.string.notification_added_to_wallet);
            // Two trimmed args fill the template in the order they arrived.
            if (notifications.get(i).getLocArgs().size() >= 2) {
                myFormattedStringedForLength = String.valueOf(fmt.format(context.getString(R.string.notification_added_to_wallet), notifications.get(i).getLocArgs().get(0).trim(),
                        notifications.get(i).getLocArgs().get(1).trim()));
            }
            notificationViewHolder.descriptionView.setText(myFormattedStringedForLength);

            String date = DateHelper.parseTxnDate(notifications.get(i).getLastUpdate());
            notificationViewHolder.dateView.setText(date);
        } else if (loc_key.equalsIgnoreCase(context.getString(R.string.bottle_delivered_tommoro))) {
            notificationViewHolder.iconView.setImageDrawable(AppUtils.getDrawableById(R.drawable.notification_icon_delivery));
            // Fixed text; loc args are ignored.
            notificationViewHolder.descriptionView.setText(context.getString(R.string.your_bottle_will_be_delivered_tmmr));
            String date = DateHelper.parseTxnDate(notifications.get(i).getLastUpdate());
            notificationViewHolder.dateView.setText(date);
        } else if (loc_key.equalsIgnoreCase(context.getString(R.string.automatic_resume_delivery))) {
            notificationViewHolder.iconView.setImageDrawable(AppUtils.getDrawableById(R.drawable.notification_icon_delivery));
            String myFormattedStringedForLength = context.getString(R.string.notification_delivery_resume_on);
            if (notifications.get(i).getLocArgs().size() >= 1) {
                // The single arg is a date string that DateHelper converts from FORMAT_4 to
                // FORMAT_8 before it fills the template.
                String pauseUntilDate = DateHelper.convertDateFormat(notifications.get(i).getLocArgs().get(0).trim(), DateHelper.DateFormatStyle.FORMAT_4, DateHelper.DateFormatStyle.FORMAT_8);
                myFormattedStringedForLength = String.valueOf(fmt.format(context.getString(R.string.notification_delivery_resume_on), pauseUntilDate));
            }
            notificationViewHolder.descriptionView.setText(myFormattedStringedForLength);

            String date = DateHelper.parseTxnDate(notifications.get(i).getLastUpdate());
            notificationViewHolder.dateView.setText(date);
        } else if (loc_key.equalsIgnoreCase(context.getString(R.string.delivery_update))) {
            notificationViewHolder.iconView.setImageDrawable(AppUtils.getDrawableById(R.drawable.notification_icon_delivery));

            String myFormattedStringedForLength = context.getString(R.string.notification_bottle_delivered);
            // Needs three args; they fill the template in the order they arrived, each trimmed.
            // With two or fewer, the raw template is shown.
            if (notifications.get(i).getLocArgs().size() >= 3) {
                myFormattedStringedForLength = String.valueOf(fmt.format(context.getString(R.string.notification_bottle_delivered), notifications.get(i).getLocArgs().get(0).trim(),
                        notifications.get(i).getLocArgs().get(1).trim(),
                        notifications.get(i).getLocArgs().get(2).trim()));
            }
            notificationViewHolder.descriptionView.setText(myFormattedStringedForLength);

            String date = DateHelper.parseTxnDate(notifications.get(i).getLastUpdate());
            notificationViewHolder.dateView.setText(date);
        } else if (loc_key.equalsIgnoreCase(context.getString(R.string.pause_delivery))) {
            notificationViewHolder.iconView.setImageDrawable(AppUtils.getDrawableById(R.drawable.notification_icon_delivery));
            String myFormattedStringedForLength = context.getString(R.string.notification_pause_delivery);
            if (notifications.get(i).getLocArgs().size() >= 2) {
                // Both args go through the same FORMAT_4 to FORMAT_8 conversion; arg 0 fills the
                // first slot and arg 1 the second.
                String pausedFromDate = DateHelper.convertDateFormat(notifications.get(i).getLocArgs().get(0).trim(), DateHelper.DateFormatStyle.FORMAT_4, DateHelper.DateFormatStyle.FORMAT_8);
                String pauseUntilDate = DateHelper.convertDateFormat(notifications.get(i).getLocArgs().get(1).trim(), DateHelper.DateFormatStyle.FORMAT_4, DateHelper.DateFormatStyle.FORMAT_8);
                myFormattedStringedForLength = String.valueOf(fmt.format(context.getString(R.string.notification_pause_delivery), pausedFromDate,
                        pauseUntilDate));
            }
            notificationViewHolder.descriptionView.setText(myFormattedStringedForLength);

            String date = DateHelper.parseTxnDate(notifications.get(i).getLastUpdate());
            notificationViewHolder.dateView.setText(date);
        } else if (loc_key.equalsIgnoreCase(context.getString(R.string.resume_delivery))) {
            notificationViewHolder.iconView.setImageDrawable(AppUtils.getDrawableById(R.drawable.notification_icon_delivery));
            String myFormattedStringedForLength = context.getString(R.string.notification_resume_delivery);
            if (notifications.get(i).getLocArgs().size() >= 1) {
                // Same single-date conversion as the automatic resume branch, with a different
                // template.
                String pauseUntilDate = DateHelper.convertDateFormat(notifications.get(i).getLocArgs().get(0).trim(), DateHelper.DateFormatStyle.FORMAT_4, DateHelper.DateFormatStyle.FORMAT_8);
                myFormattedStringedForLength = String.valueOf(fmt.format(context.getString(R.string.notification_resume_delivery), pauseUntilDate));
            }
            notificationViewHolder.descriptionView.setText(myFormattedStringedForLength);

            String date = DateHelper.parseTxnDate(notifications.get(i).getLastUpdate());
            notificationViewHolder.dateView.setText(date);
        } else if (loc_key.equalsIgnoreCase(context.getString(R.string.corporate_code))) {
            notificationViewHolder.iconView.setImageDrawable(AppUtils.getDrawableById(R.drawable.notification_icon_support));
            String myFormattedStringedForLength = context.getString(R.string.notification_corp_code_registration);
            if (notifications.get(i).getLocArgs().size() >= 1) {
                // Unlike the other branches, this arg is not trimmed, so surrounding whitespace
                // reaches the shown text.
                myFormattedStringedForLength = String.valueOf(fmt.format(context.getString(R.string.notification_corp_code_registration), notifications.get(i).getLocArgs().get(0)));
            }
            notificationViewHolder.descriptionView.setText(myFormattedStringedForLength);

            String date = DateHelper.parseTxnDate(notifications.get(i).getLastUpdate());
            notificationViewHolder.dateView.setText(date);
        } else if (loc_key.equalsIgnoreCase(context.getString(R.string.support))) {
            notificationViewHolder.iconView.setImageDrawable(AppUtils.getDrawableById(R.drawable.notification_icon_support));
            String myFormattedStringedForLength = context.getString(R.string.notification_support_query);
            if (notifications.get(i).getLocArgs().size() >= 1) {
                // One trimmed arg fills the support query template.
                myFormattedStringedForLength = String.valueOf(
                        fmt.format(context.getString(R.string.notification_support_query),
                                notifications.get(i).getLocArgs().get(0).trim()));
            }
            notificationViewHolder.descriptionView.setText(myFormattedStringedForLength);

            String date = DateHelper.parseTxnDate(notifications.get(i).getLastUpdate());
            notificationViewHolder.dateView.setText(date);
        } else if (loc_key.equalsIgnoreCase(context.getString(R.string.additional_bottle_delivery))) {
            notificationViewHolder.iconView.setImageDrawable(AppUtils.getDrawableById(R.drawable.notification_icon_delivery));
            String myFormattedStringedForLength = context.getString(R.string.notification_additional);
            // Needs two args: arg 0 is read as a count, and arg 1 is compared with the
            // key_notification_refill_bottle resource.
            if (notifications.get(i).getLocArgs().size() >= 2) {

                // If arg 0 is not an integer, the exception is printed and the unformatted
                // template stays as the description.
                try {
                    // Counts above 1 append the plural bottles resource to the template, and any
                    // other count, including 0 and negatives, appends the singular bottle
                    // resource. For example, arg 0 "3" gives the template plus " " plus bottles,
                    // formatted with "3". Both sides of the inner refill check build the same
                    // text, so arg 1 does not change the result.
                    if (Integer.valueOf(notifications.get(i).getLocArgs().get(0).trim()) > 1) {
                        if (notifications.get(i).getLocArgs().get(1).trim().equalsIgnoreCase(context.getString(R.string.key_notification_refill_bottle))) {
                            myFormattedStringedForLength = String.valueOf(fmt.format(context.getString(R.string.notification_additional) + " " + context.getString(R.string.bottles),
                                    notifications.get(i).getLocArgs().get(0).trim()));
                        } else
                            myFormattedStringedForLength = String.valueOf(
                                    fmt.format(context.getString(R.string.notification_additional) + " " + context.getString(R.string.bottles),
                                            notifications.get(i).getLocArgs().get(0).trim()));
                    } else {
                        if (notifications.get(i).getLocArgs().get(1).trim().equalsIgnoreCase(context.getString(R.string.key_notification_refill_bottle))) {
                            myFormattedStringedForLength = String.valueOf(
                                    fmt.format(context.getString(R.string.notification_additional) + " " + context.getString(R.string.bottle),
                                            notifications.get(i).getLocArgs().get(0).trim()));
                        } else
                            myFormattedStringedForLength = String.valueOf(fmt.format(context.getString(R.string.notification_additional) + " " + context.getString(R.string.bottle),
                                    notifications.get(i).getLocArgs().get(0).trim()));
                    }

                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
            notificationViewHolder.descriptionView.setText(myFormattedStringedForLength);

            String date = DateHelper.parseTxnDate(notifications.get(i).getLastUpdate());
            notificationViewHolder.dateView.setText(date);
        } else if (loc_key.equalsIgnoreCase(context.getString(R.string.recharge_for_friend))) {
            notificationViewHolder.iconView.setImageDrawable(AppUtils.getDrawableById(R.drawable.notification_icon_wallet));
            String myFormattedStringedForLength = context.getString(R.string.notification_recharge_for_friend);
            if (notifications.get(i).getLocArgs().size() >= 2) {
                // The args are passed in reverse: arg 1 fills the first template slot and arg 0
                // the second.
                myFormattedStringedForLength = String.valueOf(
                        fmt.format(context.getString(R.string.notification_recharge_for_friend),
                                notifications.get(i).getLocArgs().get(1).trim(), notifications.get(i).getLocArgs().get(0).trim()));
            }
            notificationViewHolder.descriptionView.setText(myFormattedStringedForLength);

            String date = DateHelper.parseTxnDate(notifications.get(i).getLastUpdate());
            notificationViewHolder.dateView.setText(date);
        } else if (loc_key.equalsIgnoreCase(context.getString(R.string.order_product))) {
            notificationViewHolder.iconView.setImageDrawable(AppUtils.getDrawableById(R.drawable.notification_icon_product));
            // Starts as null, so with fewer than two args or a null arg the description is cleared
            // rather than showing a template.
            String myFormattedStringedForLength = null;
            // This is the only branch that checks args for null, and it formats the order1_product
            // resource rather than one named after the key.
            if (notifications.get(i).getLocArgs().size() > 1 &&
                    notifications.get(i).getLocArgs().get(0) != null && notifications.get(i).getLocArgs().get(1) != null) {
                myFormattedStringedForLength = String.valueOf(fmt.format(context.getString(R.string.order1_product), notifications.get(i).getLocArgs().get(0).trim(),
                                notifications.get(i).getLocArgs().get(1).trim()));
            }
            notificationViewHolder.descriptionView.setText(myFormattedStringedForLength);

            String date = DateHelper.parseTxnDate(notifications.get(i).getLastUpdate());
            notificationViewHolder.dateView.setText(date);
        } else {
            // Clearing is needed because the holder may be recycled from a row that had content.
            notificationViewHolder.iconView.setImageDrawable(null);
            notificationViewHolder.descriptionView.setText(null);
            notificationViewHolder.dateView.setText(null);
        }

    }

    /**
     * offset is the position of the first row not yet loaded, which equals the number of rows
     * currently loaded.
     */
    public interface OnLoadMoreListener {
        void onLoadMore(int offset);
    }

    @Override
    public int getItemCount() {
        // Counts only the rows held locally, which can be fewer than itemCount; bindNotification
        // uses that difference to drive paging.
        return notifications.size();
    }


}
