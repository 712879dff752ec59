/*
 * Shows contacts with name, organization, an avatar, a terminal status dot and, when the session
 * is logged in, a star toggle backed by the VMS userRelation addStar and cancelStar requests. A
 * star tap flips the User's flag at once and sends the request. The star view's selected state and
 * the shared ContactFragment.starredContacts change only when the server answers with code 0.
 * updateStarStates and updateTerminalStatus fold outside changes into the list and refresh rows;
 * star changes go out as a "star" payload that the three-argument bind handles by reselecting only
 * the star view. Terminal statuses are kept as strings, and "1" lights the online dot.
 */
package com.alvoria.phone.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import api.model.Result;
import api.model.Terminal;
import api.model.User;

import com.alvoria.phone.fragment.ContactFragment;
import com.alvoria.phone.im.holder.StringHolder;
import com.alvoria.phone.model.Config;
import com.alvoria.phone.model.TerminalStatus;
import com.alvoria.phone.utils.AppStateUtils;
import com.alvoria.phone.utils.ImageUtil;
import com.mideto.base.log.LogUtil;
import com.alvoria.phone.utils.UserUtils;
import com.mideto.base.http.HttpClient;
import com.mideto.base.http.callback.HttpCallback;
import com.mideto.base.http.parser.ResultParser;
import com.mideto.base.view.recyclerview.BaseListAdapter;
import com.mideto.base.view.recyclerview.RefreshViewHolder;
import com.mideto.ulink.cicem.R;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class UserAdapter extends BaseListAdapter<User, UserAdapter.UserViewHolder> {
    /**
     * Tag for this adapter's debug logs.
     */
    private final static String TAG3 = "u";
    /**
     * Read once when the adapter is built, so logging in or out later does not show or hide the
     * stars of this adapter.
     */
    private final boolean starEnabled = AppStateUtils.isLoggedIn();

    public UserAdapter(List<User> data) {
        super(data);
    }

    @Override
    public UserViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView;
        // -1 is the empty-list placeholder type
        if (viewType == -1) {
            itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.layout_empty_item, parent, false);
        } else {
            itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.layout_user_item, parent, false);
        }
        return new UserViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final UserViewHolder holder, final int position) {
        super.onBindViewHolder(holder, position);
        // With an empty list nothing is bound, so the placeholder row keeps its layout as
        // inflated.
        if (data != null && data.size() > 0) {
            final User user = data.get(position);
            holder.nameView.setText(user.getName());
            if (user.getOrganization() != null) {
                holder.departmentView.setText(user.getOrganization().getName());
            } else {
                holder.departmentView.setText("");
            }

            updateStatusDot(user, holder.statusDotView);

            if (starEnabled) {
                holder.starView.setVisibility(View.VISIBLE);
                holder.starView.setSelected(user.isStar());
                holder.starView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The view's selected state decides the direction: selected means starred,
                        // so a tap cancels and an unselected tap adds. The model flag flips at
                        // once, while the view's selected state flips only in the success
                        // callback.
                        boolean isStar = v.isSelected();
                        // The login name is wrapped in a StringHolder because that object is what
                        // gets added to or removed from ContactFragment.starredContacts on
                        // success.
                        StringHolder userIdHolder = new StringHolder(user.getLoginName());
                        if (isStar) {
                            user.setStar(false);
                            data.set(position, user);
                            cancelStar(v, userIdHolder);
                        } else {
                            user.setStar(true);
                            data.set(position, user);
                            addStar(v, userIdHolder);
                        }
                    }
                });
            } else {
                holder.starView.setVisibility(View.GONE);
            }

            // Avatar loading is posted to the view's message queue, so it runs after the current
            // bind returns. It passes null as the image argument, along with the user's name and a
            // corner radius of 12.
            holder.avatarView.post(new Runnable() {
                @Override
                public void run() {
                    ImageUtil.loadImageOrAvatar(holder.avatarView, null, user.getName(), 12);
                }
            });
        }
    }

    @Override
    public void onBindViewHolder(UserViewHolder holder, int position, List<Object> payloads) {
        super.onBindViewHolder(holder, position, payloads);
        LogUtil.debug(TAG3, "更新payloads: " + payloads);
        // Every "star" payload rereads isStar from the list, so several queued payloads end in the
        // same state. Other payloads are ignored here.
        for (Object payload : payloads) {
            if ("star".equals(payload)) {
                LogUtil.debug(TAG3, "更新star: " + data.get(position).isStar());
                holder.starView.setSelected(data.get(position).isStar());
            }
        }
    }

    public static class UserViewHolder extends RefreshViewHolder {
        private final TextView nameView;
        private final TextView departmentView;
        private final ImageView avatarView;
        private final ImageView statusDotView;
        private final ImageView starView;

        public UserViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.tv_user_name);
            departmentView = itemView.findViewById(R.id.tv_user_department);
            avatarView = itemView.findViewById(R.id.iv_cover);
            statusDotView = itemView.findViewById(R.id.iv_ecm_status_dot);
            starView = itemView.findViewById(R.id.iv_star);
        }
    }

    /**
     * Posts srcLoginName (the signed-in user) and dstLoginName with the VMS token header. The star
     * view is unclickable from onStart to onFinish, so a second tap cannot start an overlapping
     * request. On code 0 the view becomes selected and the holder joins starredContacts; errors
     * are dropped.
     */
    private void addStar(final View starView, final StringHolder userIdHolder) {
        HttpClient.request()
                .url(Config.getVmsUrl() + "/admin/im/api/userRelation/addStar")
                .tag("addStar")
                .json(true)
                .header("vmstoken", Config.getVmsToken())
                .param("srcLoginName", UserUtils.getLoginName())
                .param("dstLoginName", userIdHolder.getValue())
                .resultType(new TypeToken<Result<Void>>() {
                }.getType())
                .parser(new ResultParser<Result<Void>>())
                .build()
                .execute(new HttpCallback<Result<Void>>() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        starView.setClickable(false);
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        starView.setClickable(true);
                    }

                    @Override
                    public void onSuccess(Result<Void> result) {
                        if (result.getCode() == 0) {
                            starView.setSelected(true);
                            ContactFragment.starredContacts.add(userIdHolder);
                        }
                    }

                    @Override
                    public void onError(int code, String msg) {
                    }
                });
    }

    /**
     * Mirrors addStar against the cancelStar endpoint: on code 0 the view is deselected and the
     * holder is removed from starredContacts.
     */
    private void cancelStar(final View starView, final StringHolder userIdHolder) {
        HttpClient.request()
                .url(Config.getVmsUrl() + "/admin/im/api/userRelation/cancelStar")
                .tag("cancelStar")
                .json(true)
                .header("vmstoken", Config.getVmsToken())
                .param("srcLoginName", UserUtils.getLoginName())
                .param("dstLoginName", userIdHolder.getValue())
                .resultType(new TypeToken<Result<Void>>() {
                }.getType())
                .parser(new ResultParser<Result<Void>>())
                .build()
                .execute(new HttpCallback<Result<Void>>() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        starView.setClickable(false);
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        starView.setClickable(true);
                    }

                    @Override
                    public void onSuccess(Result<Void> result) {
                        if (result.getCode() == 0) {
                            starView.setSelected(false);
                            ContactFragment.starredContacts.remove(userIdHolder);
                        }
                    }

                    @Override
                    public void onError(int code, String msg) {
                    }
                });
    }

    /**
     * A terminal with a null or empty name never matches, even when the reported terminal name is
     * also empty.
     */
    private boolean isSameTerminal(Terminal userTerminal, TerminalStatus terminalStatus) {
        return !TextUtils.isEmpty(userTerminal.getName()) && userTerminal.getName().equals(terminalStatus.getTerminalName());
    }

    /**
     * Syncs each user's star flag with membership in starredList, tested with a fresh StringHolder
     * per login name, so the result rests on StringHolder equality. Only users whose flag actually
     * changes are notified, and they get the "star" payload so the partial bind touches just the
     * star view.
     */
    public void updateStarStates(List<StringHolder> starredList) {
        for (int i = 0; i < data.size(); i++) {
            User user = data.get(i);
            boolean star = starredList.contains(new StringHolder(user.getLoginName()));
            if (user.isStar() != star) {
                user.setStar(star);
                data.set(i, user);
                LogUtil.debug(TAG3, "更新user：" + user.getLoginName() + ", star: " + star);
                int payloadIndex = i + 1;
                notifyItemChanged(payloadIndex, "star");
            }
        }
    }

    /**
     * Finds the first user whose login name equals the reported user id. If that user has
     * terminals, every terminal with the reported name takes the status, and the first terminal
     * takes it as well. If the user has no terminals, one terminal is built from the report.
     * Status ints are stored as strings, so 1 becomes "1", which updateStatusDot reads as online.
     */
    public void updateTerminalStatus(TerminalStatus terminalStatus) {
        if (data != null && !TextUtils.isEmpty(terminalStatus.getUserId())) {
            for (int i = 0; i < data.size(); i++) {
                User user = data.get(i);
                if (terminalStatus.getUserId().equals(user.getLoginName())) {
                    List<Terminal> terminals = user.getTerminals();
                    if (user.getTerminals() != null && !user.getTerminals().isEmpty()) {
                        for (Terminal userTerminal : user.getTerminals()) {
                            if (isSameTerminal(userTerminal, terminalStatus)) {
                                userTerminal.setStatus("" + terminalStatus.getStatus());
                            }
                        }
                        user.getTerminals().get(0).setStatus("" + terminalStatus.getStatus());
                    } else {
                        terminals = new ArrayList<>();
                        Terminal terminal = new Terminal(terminalStatus.getTerminalName(), "" + terminalStatus.getStatus());
                        terminals.add(terminal);
                        user.setTerminals(terminals);
                    }
                    int position = i + 1;
                    notifyItemChanged(position);
                    break;
                }
            }
        }
    }

    /**
     * The dot is hidden when a user has no terminals and shows the unknown image otherwise. It
     * switches to the online image when any terminal's status is "1"; for example, statuses "0"
     * and "1" give the online dot.
     */
    private void updateStatusDot(User user, ImageView statusDotView) {
        if (user.getTerminals() == null || user.getTerminals().isEmpty()) {
            setStatusDot(-1, statusDotView);
        } else {
            setStatusDot(0, statusDotView);
            for (Terminal terminal : user.getTerminals()) {
                if ("1".equals(terminal.getStatus())) {
                    setStatusDot(1, statusDotView);
                }
            }
        }
    }

    /**
     * Values other than 1, 0 and -1 leave the view as it was.
     */
    private void setStatusDot(int status, ImageView statusDotView) {
        switch (status) {
            case 1:
                statusDotView.setVisibility(View.VISIBLE);
                statusDotView.setImageResource(R.drawable.ic_ecm_online_dot);
                break;
            case -1:
                statusDotView.setVisibility(View.GONE);
                break;
            case 0:
                statusDotView.setVisibility(View.VISIBLE);
                statusDotView.setImageResource(R.drawable.ic_unknow_status_dot);
                break;
        }
    }
}
