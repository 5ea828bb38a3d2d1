/*
 * Lets the user create a short PIN by typing it twice, then hands it to the rest of the app
 * through the event bus. onCreate reads the username and the from-login flag from the arguments
 * set by newInstance. The flag decides whether the skip button is shown. Save checks the two
 * fields in a fixed order and posts a ShortPassword event with the username and PIN; this fragment
 * stores no PIN itself. Skip writes settings for the username and posts SkipShortPasswordCreate
 * instead.
 */
package ru.pririnor.cobra.ui.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import ru.autoconnex.app.R;
import ru.pririnor.cobra.App;
import ru.pririnor.cobra.models.ShortPassword;
import ru.pririnor.cobra.models.SkipShortPasswordCreate;
import ru.pririnor.cobra.ui.fragments.base.EventSubscribeFragment;
import ru.pririnor.cobra.ui.widgets.PasswordInputView;
import ru.pririnor.cobra.utils.Settings;
import ru.pririnor.cobra.utils.TypefaceManager;

public class ShortPasswordCreateFragment extends EventSubscribeFragment {

    public static final String PARAM_EXTRA_USERNAME = "username";
    public static final String PARAM_EXTRA_FROM_LOGIN = "from_login";
    /**
     * Minimum PIN length. It is also inserted into the short_pass_length error text.
     */
    private static final int SHORT_PASS_NUMS_COUNT = 5;
    private TextView shortPasswordLabel;
    private TextView shortPasswordTextLabel;
    private TextView shortPasswordConfirmTextLabel;
    private PasswordInputView shortPasswordCreateView;
    private PasswordInputView shortPasswordConfirmView;
    private Button saveButton;
    private Button skipButton;
    /**
     * The default is overwritten in onCreate from the arguments, where a missing key reads as
     * false.
     */
    protected boolean fromLogin = true;
    protected String username;

    public static ShortPasswordCreateFragment newInstance(boolean fromLogin, String username) {
        ShortPasswordCreateFragment fragment = new ShortPasswordCreateFragment();
        Bundle args = new Bundle();
        args.putString(PARAM_EXTRA_USERNAME, username);
        args.putBoolean(PARAM_EXTRA_FROM_LOGIN, fromLogin);
        fragment.setArguments(args);
        return fragment;
    }

    public ShortPasswordCreateFragment() {}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires the arguments written by newInstance, because getArguments() is used without a
        // null check.
        fromLogin = getArguments().getBoolean(PARAM_EXTRA_FROM_LOGIN);
        username = getArguments().getString(PARAM_EXTRA_USERNAME);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_short_pass, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        shortPasswordLabel = (TextView) view.findViewById(R.id.short_pass_text_view);
        shortPasswordTextLabel = (TextView) view.findViewById(R.id.short_pass_hint_text_view);
        shortPasswordConfirmTextLabel = (TextView) view.findViewById(R.id.short_pass_confirm_text_view);
        shortPasswordCreateView = (PasswordInputView) view.findViewById(R.id.short_password_create_view);
        shortPasswordConfirmView = (PasswordInputView) view.findViewById(R.id.short_password_confirm_view);

        shortPasswordLabel.setTypeface(TypefaceManager.getRobotoRegular());
        shortPasswordTextLabel.setTypeface(TypefaceManager.getRobotoRegular());
        shortPasswordConfirmTextLabel.setTypeface(TypefaceManager.getRobotoRegular());

        saveButton = (Button) view.findViewById(R.id.save_button);
        saveButton.setOnClickListener(saveClickListener);

        skipButton = (Button) view.findViewById(R.id.skip_button);
        skipButton.setOnClickListener(skipClickListener);
        // Skipping is offered only when this screen follows a login.
        skipButton.setVisibility(fromLogin ? View.VISIBLE : View.GONE);

        // Simulates a tap on the first PIN field so its click handling runs as soon as the screen
        // appears.
        shortPasswordCreateView.performClick();
    }

    private View.OnClickListener saveClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            final String pin = shortPasswordCreateView.getText();
            final String confirmPin = shortPasswordConfirmView.getText();

            // Checks run in this order and stop at the first failure: empty PIN, empty
            // confirmation, mismatch, too short. For example, "1234" typed in both fields passes
            // the match check and then fails on length with a message naming 5.
            if (TextUtils.isEmpty(pin)) {
                Toast.makeText(getActivity(), R.string.password_required, Toast.LENGTH_SHORT).show();
                return;
            } else if (TextUtils.isEmpty(confirmPin)) {
                Toast.makeText(getActivity(), R.string.pin_confirm_required, Toast.LENGTH_SHORT).show();
                return;
            } else if (!pin.equals(confirmPin)) {
                Toast.makeText(getActivity(), R.string.pin_confirm_unequal, Toast.LENGTH_SHORT).show();
                return;
            } else if (pin.length() < SHORT_PASS_NUMS_COUNT) {
                // String.format puts SHORT_PASS_NUMS_COUNT into the localized template.
                Toast.makeText(getActivity(), String.format(getString(R.string.short_pass_length), SHORT_PASS_NUMS_COUNT), Toast.LENGTH_SHORT).show();
                return;
            }

            savePin(pin);
        }
    };

    private View.OnClickListener skipClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Unlike save, no PIN is sent. The username's short-password flag and the last-login
            // default flag are written, and SkipShortPasswordCreate is posted between the two
            // writes.
            Settings.instance.setShortPasswordEnabled(true, username);
            App.instance.getEventBus().post(new SkipShortPasswordCreate());
            Settings.instance.set(Settings.PREF_IS_LAST_LOGIN_DEFAULT, true);
        }
    };

    /**
     * Posts only the username and PIN, and leaves storing them to the event bus subscribers.
     */
    private void savePin(String pin) {
        App.instance.getEventBus().post(new ShortPassword(this.username, pin));
    }
}
