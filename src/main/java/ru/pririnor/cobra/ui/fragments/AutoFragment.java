/*
 * Shows the current vehicle's state and lets the user send toggle commands to it, keeping the
 * screen in step with bus events and push messages. Loading runs in a chain. updateVehicleInfo
 * requests a VehicleInfo, and vehicleInfoLoaded caches it in VehicleManager and queues the user,
 * config, pending-request and geozone requests under REQUEST_UPDATE_VEHICLE_INFO.
 * commandQueueCompleted then reveals the layout and calls updateVehicleState, which redraws every
 * control from the cached config and info. Each command button needs a two-second press: onTouch
 * picks the command, a delayed runnable calls startRequest, and stateCommandComplete resets the
 * shared isProgressWheelEnabled flag. The progressBar tag holds the pressed button between these
 * steps.
 */
package ru.pririnor.cobra.ui.fragments;

import android.Manifest;
import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.RuntimePermissions;

import ru.autoconnex.app.R;
import ru.pririnor.cobra.App;
import ru.pririnor.cobra.constants.Constants;
import ru.pririnor.cobra.models.PendingRequest;
import ru.pririnor.cobra.models.PendingRequestsChanged;
import ru.pririnor.cobra.models.PushMessage;
import ru.pririnor.cobra.models.Sensor;
import ru.pririnor.cobra.models.User;
import ru.pririnor.cobra.models.Vehicle;
import ru.pririnor.cobra.models.VehicleState;
import ru.pririnor.cobra.network.CentralLockCommand;
import ru.pririnor.cobra.network.EngineLockCommand;
import ru.pririnor.cobra.network.EngineStartCommand;
import ru.pririnor.cobra.network.GetGeozones;
import ru.pririnor.cobra.network.GetPendingRequests;
import ru.pririnor.cobra.network.LightsCommand;
import ru.pririnor.cobra.network.LocalizeVehicleCommand;
import ru.pririnor.cobra.network.ServiceModeCommand;
import ru.pririnor.cobra.network.StateToggleCommand;
import ru.pririnor.cobra.network.Theft;
import ru.pririnor.cobra.network.VehicleConfig;
import ru.pririnor.cobra.network.VehicleInfo;
import ru.pririnor.cobra.network.utils.VolleyManager;
import ru.pririnor.cobra.ui.fragments.base.EventSubscribeFragment;
import ru.pririnor.cobra.ui.widgets.LoadingTextView;
import ru.pririnor.cobra.ui.widgets.ProgressImageView;
import ru.pririnor.cobra.ui.widgets.TransparentNonClickableButton;
import ru.pririnor.cobra.ui.widgets.TransparentNonClickableImageButton;
import ru.pririnor.cobra.utils.DateUtils;
import ru.pririnor.cobra.utils.ScheduleUtils;
import ru.pririnor.cobra.utils.Settings;
import ru.pririnor.cobra.utils.TypefaceManager;
import ru.pririnor.cobra.utils.UIUtils;
import ru.pririnor.cobra.utils.VehicleManager;

@RuntimePermissions
public class AutoFragment extends EventSubscribeFragment implements View.OnTouchListener,
        SwipeRefreshLayout.OnRefreshListener {

    public static final int TYPE_MAP = 1;
    public static final int TYPE_AUTO = 2;
    public static final int TYPE_HISTORY = 3;

    /**
     * Takes no arguments, so the fragment carries no Bundle state and reads everything from
     * VehicleManager and bus events.
     */
    public static AutoFragment newInstance() {
        return new AutoFragment();
    }

    private LinearLayout vehicleInfoLayout;
    private Button engineStartButton;
    private ImageButton callButton;
    private ImageButton centralLockButton;
    private ImageButton soundButton;
    private ImageButton engineLockButton;
    private ImageButton serviceModeButton;
    private ImageButton locateCarBtn;

    private ImageView carSmokeImage;
    private ImageView carCentralLockImage;
    private ImageView carLightsImage;
    private ImageView carSignalsImage;
    private ImageView serviceModeImage;
    private ImageView carEngineLockImage;

    /**
     * Shown while a button is being held; its tag stores the pressed button view so startRequest
     * can disable that button later.
     */
    private ProgressBar progressBar;
    private ProgressImageView progressImage;
    /**
     * Pulses progressImage while a command is in flight; it is retargeted on each startRequest and
     * cancelled when the result or the confirmation Cancel arrives.
     */
    private AnimatorSet progressFadeInOutAnimator;

    private TextView theftPlaceholderView;
    private LinearLayout sensorsLayout;
    private LinearLayout loaderInfoLayout;

    /**
     * Holds the delayed runnable that fires startRequest two seconds after a press; clearing it is
     * how a short press is cancelled.
     */
    private Handler postProgressHandler;
    private ScrollView scrollView;
    private TextView dataLoadedTimeView;
    /**
     * Becomes true once a hold completes and stays true until a result or Cancel resets it; while
     * it is true, onTouch ignores every event on every command button.
     */
    private boolean isProgressWheelEnabled = false;
    /**
     * The command built on the latest ACTION_DOWN; startRequest sends it and the confirmation
     * dialog's Yes button reads it later, so it must not be replaced in between.
     */
    private StateToggleCommand command;

    /**
     * One params instance is shared by every sensor row added in updateVehicleState and
     * rebuildSensors.
     */
    private final LinearLayout.LayoutParams sensorLayoutParams = new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

    private SwipeRefreshLayout swipeContainer;
    private ImageButton serviceCallBtn;
    private RelativeLayout buttonsLayout;
    private TextView pendingRequestTextView;
    private LoadingTextView pendingDotsTextView;
    private View serviceModeNotifyView;
    private View serviceModeNotifyCancel;
    /**
     * At most one player is held; the previous one is released before a new sound is created.
     */
    private MediaPlayer soundPlayer;
    /**
     * Kept in a field so that a manual hide can remove the pending five-second auto-hide.
     */
    private Runnable hideServiceModeNotify;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Created in onCreate on the main thread, so the delayed start runs on the UI thread,
        // where it may touch views.
        postProgressHandler = new Handler();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops any pending two-second start so that startRequest cannot run on a destroyed
        // fragment.
        postProgressHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates against a throwaway FrameLayout with attachToRoot false, so the root's layout
        // attributes become params while the view stays unattached; the container argument is not
        // used.
        return inflater.inflate(R.layout.fragment_auto, new FrameLayout(getActivity()), false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Hide keyboard
        Activity activity = getActivity();
        // getActivity can return null when the fragment is detached, and then the keyboard step is
        // skipped.
        if (activity != null) {
            // Check if no view has focus:
            InputMethodManager systemService = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            View view = activity.getCurrentFocus();
            // With nothing focused, a fresh view stands in, so getWindowToken is never called on
            // null.
            if (view == null) {
                view = new View(activity);
            }
            systemService.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Loaded with the application context once per view creation; it has no target until
        // startRequest sets one.
        progressFadeInOutAnimator = (AnimatorSet) AnimatorInflater.loadAnimator(App.instance.getApplicationContext(),
                R.anim.state_toggle_progress_fade_anim);

        swipeContainer = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);
        swipeContainer.setOnRefreshListener(this);

        buttonsLayout = (RelativeLayout) view.findViewById(R.id.buttons_container);

        {
            // Sizes the button row to the intrinsic height of the btn_red_up drawable, so the row
            // matches that image. The cast requires the row's parent to be a LinearLayout.
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) buttonsLayout.getLayoutParams();
            layoutParams.height = getResources().getDrawable(R.drawable.btn_red_up).
                    getIntrinsicHeight();
            buttonsLayout.setLayoutParams(layoutParams);
            buttonsLayout.requestLayout();
        }

        vehicleInfoLayout = (LinearLayout) view.findViewById(R.id.vehicle_info_layout);
        // The info area stays hidden behind the loader until commandQueueCompleted sees the update
        // queue finish.
        vehicleInfoLayout.setVisibility(View.INVISIBLE);
        loaderInfoLayout = (LinearLayout) view.findViewById(R.id.loader_info_layout);
        loaderInfoLayout.setVisibility(View.VISIBLE);

        scrollView = (ScrollView) view.findViewById(R.id.pull_refresh_scrollview);

        progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
        progressImage = (ProgressImageView) view.findViewById(R.id.progress_image);
        dataLoadedTimeView = (TextView) view.findViewById(R.id.data_loaded_time_view);
        dataLoadedTimeView.setTypeface(TypefaceManager.getRobotoRegular());

        theftPlaceholderView = (TextView) view.findViewById(R.id.theft_auto_placeholder);
        theftPlaceholderView.setTypeface(TypefaceManager.getRobotoRegular());
        theftPlaceholderView.setVisibility(View.GONE);

        sensorsLayout = (LinearLayout) view.findViewById(R.id.sensors_layout);

        engineStartButton = (Button) view.findViewById(R.id.engine_start_btn);
        engineStartButton.setTypeface(TypefaceManager.getRobotoCondencedBold());

        callButton = (ImageButton) view.findViewById(R.id.call_btn);
        // The call button and the service call button both open the same phone list dialog.
        callButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickPhoneToCall();
            }
        });

        centralLockButton = (ImageButton) view.findViewById(R.id.central_lock_btn);
        soundButton = (ImageButton) view.findViewById(R.id.sound_btn);
        engineLockButton = (ImageButton) view.findViewById(R.id.engine_lock_btn);
        serviceModeButton = (ImageButton) view.findViewById(R.id.service_mode_btn);

        carSignalsImage = (ImageView) view.findViewById(R.id.car_signals_image);
        carLightsImage = (ImageView) view.findViewById(R.id.car_lights_image);
        carSmokeImage = (ImageView) view.findViewById(R.id.car_smoke_image);
        carCentralLockImage = (ImageView) view.findViewById(R.id.car_central_lock_image);
        carEngineLockImage = (ImageView) view.findViewById(R.id.car_engine_image);
        serviceModeImage = (ImageView) view.findViewById(R.id.service_mode_image);

        locateCarBtn = (ImageButton) view.findViewById(R.id.locate_car_btn);
        locateCarBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Unlike the toggle buttons, locating uses a plain click and sends at once, with
                // no two-second hold and no progress display.
                VolleyManager.execute(
                        new LocalizeVehicleCommand(VehicleManager.instance().getCurrentVehicle().getId()));
            }
        });

        serviceCallBtn = (ImageButton) view.findViewById(R.id.service_call_button);
        serviceCallBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickPhoneToCall();
            }
        });

        pendingRequestTextView = (TextView) view.findViewById(R.id.pending_request_text_view);
        pendingDotsTextView = (LoadingTextView) view.findViewById(R.id.pending_dots_view);

        serviceModeNotifyView = view.findViewById(R.id.service_mode_notify_view);
        // Hidden until a SERVICE_MODE_ON command starts; tapping it opens the reminder picker.
        serviceModeNotifyView.setVisibility(View.INVISIBLE);
        serviceModeNotifyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showConfigureServiceModeNotifications();
            }
        });

        serviceModeNotifyCancel = view.findViewById(R.id.service_mode_notify_cancel);
        serviceModeNotifyCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideServiceModeNotifyView();
            }
        });

        // These overlays stay hidden until updateVehicleState decides their visibility from the
        // cached state.
        carLightsImage.setVisibility(View.INVISIBLE);
        carSmokeImage.setVisibility(View.INVISIBLE);
        serviceModeImage.setVisibility(View.INVISIBLE);

        // The command buttons use touch listeners rather than click listeners so that onTouch can
        // require a timed hold.
        engineStartButton.setOnTouchListener(this);
        centralLockButton.setOnTouchListener(this);
        soundButton.setOnTouchListener(this);
        engineLockButton.setOnTouchListener(this);
        serviceModeButton.setOnTouchListener(this);
    }

    /**
     * Shown through the child fragment manager under the tag "phones".
     */
    public void pickPhoneToCall() {
        PhoneNumbersDialogFragment dialog = new PhoneNumbersDialogFragment();
        dialog.show(getChildFragmentManager(), "phones");
    }

    /**
     * The number string becomes the intent's data Uri unchanged, so it must already carry its
     * scheme, such as tel:. ACTION_CALL dials directly and needs the CALL_PHONE permission.
     */
    @NeedsPermission(Manifest.permission.CALL_PHONE)
    public void callPhoneNumber(String number) {
        Intent intent = new Intent(Intent.ACTION_CALL);
        intent.setData(Uri.parse(number));
        startActivity(intent);
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouch(View view, MotionEvent event) {
        // The current vehicle and its state are dereferenced on ACTION_DOWN, so both must be
        // non-null whenever the buttons can be pressed.
        Vehicle curVehicle = VehicleManager.instance().getCurrentVehicle();

        int viewId = view.getId();

        // If no one button clicked earlier
        if (!isProgressWheelEnabled && event.getAction() == MotionEvent.ACTION_DOWN) {

            // Chooses the command from the pressed button. Each command asks for the opposite of
            // the cached state: 1 gives a target of 0, and any other value gives 1. For example,
            // armed state 1 yields CentralLockCommand(id, 0), while 0 or -1 yields target 1.
            if (viewId == engineStartButton.getId()) {
                // Engine start draws the button's own text in the progress circle instead of an
                // icon.
                progressImage.setDrawText(engineStartButton.getText());
                progressImage.setImageResource(android.R.color.transparent);
                command = new EngineStartCommand(curVehicle.getId(),
                        curVehicle.getState().getEngineStartState() == 1 ? 0 : 1);

            } else if (viewId == centralLockButton.getId()) {
                progressImage.setDrawText("");
                progressImage.setImageResource(R.drawable.ic_block_big);
                command = new CentralLockCommand(curVehicle.getId(),
                        curVehicle.getState().getArmedState() == 1 ? 0 : 1);

            } else if (viewId == soundButton.getId()) {
                progressImage.setDrawText("");
                progressImage.setImageResource(R.drawable.ic_sound_big);
                // The sound button sends a LightsCommand, keyed off the cached sound state.
                command = new LightsCommand(curVehicle.getId(),
                        curVehicle.getState().getSoundState() == 1 ? 0 : 1);

            } else if (viewId == engineLockButton.getId()) {
                progressImage.setDrawText("");
                progressImage.setImageResource(R.drawable.ic_lockengine_big);
                command = new EngineLockCommand(curVehicle.getId(),
                        curVehicle.getState().getEngineLockState() == 1 ? 0 : 1);

            } else if (viewId == serviceModeButton.getId()) {
                progressImage.setDrawText("");
                progressImage.setImageResource(R.drawable.ic_service_big);
                command = new ServiceModeCommand(curVehicle.getId(),
                        curVehicle.getState().getServiceState() == 1 ? 0 : 1);
            }

        } else if (isProgressWheelEnabled) { // Click will be skipped
            // Returning false here drops every event of the gesture, so a second button cannot
            // start while one command is pending.
            return false;
        }

        // This chain runs for every event of the gesture. ACTION_DOWN shows the progress views,
        // remembers the button and schedules the start. If the finger is still down after 2000 ms,
        // the flag is set and startRequest sends the command.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            progressBar.setVisibility(View.VISIBLE);
            progressImage.setVisibility(View.VISIBLE);
            progressBar.setTag(view);
            postProgressHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    isProgressWheelEnabled = true;
                    startRequest();
                }
            }, 2000);
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            // A move that the button's validateMoveEvent rejects cancels a hold that has not yet
            // reached two seconds. Once the request has started, moving no longer matters.
            if (view instanceof TransparentNonClickableButton) {
                if (!((TransparentNonClickableButton) view).validateMoveEvent(event)) {
                    // If try start request while moving
                    if (!isProgressWheelEnabled) {
                        stopProgress();
                    }
                }
            } else if (view instanceof TransparentNonClickableImageButton) {
                if (!((TransparentNonClickableImageButton) view).validateMoveEvent(event)) {
                    // If try start request while moving
                    if (!isProgressWheelEnabled) {
                        stopProgress();
                    }
                }
            }
        } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            // If try start request while clicking
            if (!isProgressWheelEnabled) {
                stopProgress();
            }
        }

        // Always returns false so that the view's own touch handling, such as its pressed state,
        // still runs.
        return false;
    }

    /**
     * Hides both progress views and removes every pending handler callback, including the delayed
     * start. It leaves isProgressWheelEnabled untouched, so callers reset that flag themselves
     * where needed.
     */
    private void stopProgress() {
        progressBar.setVisibility(View.INVISIBLE);
        progressImage.setVisibility(View.INVISIBLE);
        progressImage.setBackgroundResource(android.R.color.transparent);
        postProgressHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Inflates one sensor row with name and value upper-cased in the default locale; the sensor's
     * name and value must be non-null.
     */
    private View createSensorView(Sensor sensor, ViewGroup parent) {
        final Activity mActivity = getActivity();
        final View result = LayoutInflater.from(mActivity)
                .inflate(R.layout.layout_sensor_info, parent, false);
        final TextView sensorTextView = (TextView) result.findViewById(R.id.sensor_name_text);
        final TextView sensorValueTextView = (TextView) result.findViewById(R.id.sensor_value_text);

        sensorTextView.setTypeface(TypefaceManager.getRobotoCondencedBold());
        sensorValueTextView.setTypeface(TypefaceManager.getRobotoCondencedRegular());

        sensorTextView.setText(sensor.getName().toUpperCase(Locale.getDefault()));
        sensorValueTextView.setText(sensor.getValue().toUpperCase(Locale.getDefault()));

        return result;
    }

    /**
     * Runs on the main thread two seconds into a hold. It swaps the spinner for the pulsing image,
     * then takes one of three paths: SERVICE_MODE_ON also shows the notice, ENGINE_LOCK_ON waits
     * for confirmation, and every other command is sent at once. The pressed button is disabled
     * before sending so that it cannot be re-armed while the command runs.
     */
    private void startRequest() {
        progressImage.setBackgroundResource(R.drawable.circular_full_progress_bg);
        progressFadeInOutAnimator.setTarget(progressImage);
        progressFadeInOutAnimator.start();
        progressBar.setVisibility(View.INVISIBLE);
        // SERVICE_MODE_ON also shows the service-mode notice, whose tap opens the reminder picker.
        if (command.getCommandIdentifier() == StateToggleCommand.SERVICE_MODE_ON) {
            showServiceModeNotifyView();
            ((View) progressBar.getTag()).setEnabled(false);
            VolleyManager.execute(command);
        } else if (command.getCommandIdentifier() == StateToggleCommand.ENGINE_LOCK_ON) {
            final View button = (View) progressBar.getTag();
            new AlertDialog.Builder(getActivity())
                    .setMessage("Двигатель будет заблокирован, даже если автомобиль " +
                            "находится в движении, что может создать угрозу безопасности. " +
                            "Всё равно продолжить?")
                    .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            button.setEnabled(false);
                            VolleyManager.execute(command);
                        }
                    })
                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Cancel resets the flag and restores full alpha, because the pulse
                            // animator may have stopped mid-fade, before hiding the progress
                            // views.
                            isProgressWheelEnabled = false;
                            progressFadeInOutAnimator.cancel();
                            progressImage.setAlpha(1.0f);
                            stopProgress();
                        }
                    })
                    .setCancelable(false)
                    .create().show();
        } else {
            ((View) progressBar.getTag()).setEnabled(false);
            VolleyManager.execute(command);
        }
    }

    /**
     * Receives the result of every StateToggleCommand on the bus, not only the one in the command
     * field. On error it cancels all Volley requests, shows the message, clears the progress views
     * and redraws from the cached state, which re-enables the buttons.
     */
    @Subscribe
    public void stateCommandComplete(StateToggleCommand command) {
        if (command.getError() != null) {
            VolleyManager.cancelAll();
            UIUtils.showErrorDialog(getActivity(), command.getError().getHumanReadableMessage());
            isProgressWheelEnabled = false;
            progressImage.setVisibility(View.INVISIBLE);
            progressImage.setBackgroundResource(android.R.color.transparent);
            progressFadeInOutAnimator.cancel();
            progressImage.setAlpha(1.0f);
            updateVehicleState(VehicleManager.instance().getCurrentVehicle());
            // If a SERVICE_MODE_ON command fails, the reminder scheduled for that vehicle is cleared.
            if (command.getCommandIdentifier() == StateToggleCommand.SERVICE_MODE_ON) {
                Vehicle vehicle = VehicleManager.instance().getVehicleById(command.getVehicleId());
                if (vehicle != null) {
                    ScheduleUtils.clearReminder(getActivity(), 0, vehicle);
                }
            }
        } else {
            // On success a sound plays only when the command has a sound resource and the sound
            // setting is on; the setting defaults to true when unset.
            if (command.getSoundResId() != 0 && Settings.instance.getBoolean(Settings.IS_SOUND_ENABLED, true)) {
                if (soundPlayer != null) {
                    soundPlayer.release();
                }
                soundPlayer = MediaPlayer.create(getActivity(), command.getSoundResId());
                soundPlayer.start();
            }
            // The success path does not redraw the controls, so the pressed button stays disabled
            // until a later updateVehicleState call, for example from a push, a config load or a
            // refresh. Only the pending-request list is refetched here.
            isProgressWheelEnabled = false;
            progressImage.setVisibility(View.INVISIBLE);
            progressImage.setBackgroundResource(android.R.color.transparent);
            progressFadeInOutAnimator.cancel();
            progressImage.setAlpha(1.0f);
            final Vehicle vehicleById = VehicleManager.instance().getVehicleById(command.getVehicleId());
            if (vehicleById != null) {
                VolleyManager.execute(new GetPendingRequests(vehicleById));
            }
        }
    }

    /**
     * On error it cancels only the requests that share this info's request code. On success it
     * caches the info, state and sensors, then queues four follow-up requests under
     * REQUEST_UPDATE_VEHICLE_INFO; that queue id is what commandQueueCompleted waits for.
     */
    @Subscribe
    public void vehicleInfoLoaded(VehicleInfo info) {
        if (info.getError() != null) {
            VolleyManager.cancelAll(info.getRequestCode());
            UIUtils.showErrorDialog(getActivity(), info.getError().getHumanReadableMessage());
            return;
        } else {
            VehicleState state = info.getState();
            VehicleManager.instance().putVehicleInfo(info);
            VehicleManager.instance().updateVehicleState(info.getVehicle().getId(), state);
            VehicleManager.instance().updateVehicleSensors(info.getVehicle().getId(), info.getSensors());
            VolleyManager.execute(ru.pririnor.cobra.network.Constants.REQUEST_UPDATE_VEHICLE_INFO,
                    User.getInstance(info.getVehicle().getContractId()),
                    new VehicleConfig(info.getVehicle()),
                    new GetPendingRequests(info.getVehicle()),
                    new GetGeozones(info.getVehicle()));
        }
    }

    /**
     * Caches the config and redraws the config's vehicle as soon as it arrives, which can happen
     * before the rest of the update queue completes.
     */
    @Subscribe
    public void vehicleConfigLoaded(VehicleConfig config) {
        if (config.getError() != null) {
            VolleyManager.cancelAll(config.getRequestCode());
            UIUtils.showErrorDialog(getActivity(), config.getError().getHumanReadableMessage());
            return;
        } else {
            VehicleManager.instance().putVehicleConfig(config);
            updateVehicleState(config.getVehicle());
        }
    }

    /**
     * Reacts only for the current vehicle: with a pending request it shows that request's title
     * and animates the dots; with none it clears the text and stops them.
     */
    @Subscribe
    public void pendingRequestsChanged(PendingRequestsChanged r) {
        final Vehicle currentVehicle = VehicleManager.instance().getCurrentVehicle();
        if (currentVehicle != null) {
            final PendingRequest pendingRequest = VehicleManager.instance()
                    .getPendingRequests(currentVehicle);
            if (pendingRequest != null) {
                pendingRequestTextView.setText(pendingRequest.getTitle());
                pendingDotsTextView.start();
            } else {
                pendingRequestTextView.setText("");
                pendingDotsTextView.stop();
            }
        }
    }

    /**
     * Draws every control from the cached data. It returns early with no token outside demo mode.
     * It needs a cached config and a non-null vehicle state, but reads the states from the cached
     * VehicleInfo, so that info must be cached too. In each state, 1 means on and 0 means off; any
     * other value leads to the disabled branch.
     */
    @SuppressWarnings("ConstantConditions")
    private void updateVehicleState(Vehicle vehicle) {
        // The options menu is invalidated first, so it refreshes even when the method returns
        // early.
        getActivity().supportInvalidateOptionsMenu();
        if (TextUtils.isEmpty(Settings.instance.getToken()) && !App.instance.isDemo) {
            return;
        }
        VehicleConfig vehicleConfig = VehicleManager.instance().getVehicleConfig(vehicle);
        VehicleInfo vehicleInfo = VehicleManager.instance().getVehicleInfo(vehicle);
        PendingRequest pendingRequest = VehicleManager.instance().getPendingRequests(vehicle);
        if (vehicleConfig != null && vehicle.getState() != null) {
            VehicleState state = vehicleInfo.getState();
            int centralLockState = state.getArmedState();
            int serviceMode = state.getServiceState();
            int engineLockState = state.getEngineLockState();
            int soundState = state.getSoundState();
            int engineState = state.getEngineStartState();

            boolean isServiceModeOn = serviceMode == 1;
            boolean isEngineLockOn = engineLockState == 1;
            boolean isEngineOn = engineState == 1;

            // A timestamp of zero or less leaves the previous "loaded at" text in place.
            if (vehicleInfo.getTimestamp() > 0) {
                dataLoadedTimeView.setText(DateUtils.getDataLoadedTimeString(vehicleInfo.getTimestamp()));
            }

            if (pendingRequest != null) {
                pendingRequestTextView.setText(pendingRequest.getTitle());
                pendingDotsTextView.start();
            } else {
                pendingRequestTextView.setText("");
                pendingDotsTextView.stop();
            }

            // Rebuilds the sensor list from scratch, user-level entries first and vehicle sensors
            // after, in the same order as rebuildSensors.
            sensorsLayout.removeAllViews();

            if (User.getInstance().getInfos() != null) {
                for (Sensor sensor : User.getInstance().getInfos()) {
                    sensorsLayout.addView(createSensorView(sensor, sensorsLayout), sensorLayoutParams);
                }
            }

            if (vehicle.getSensors() != null) {
                for (Sensor sensor : vehicle.getSensors()) {
                    sensorsLayout.addView(createSensorView(sensor, sensorsLayout), sensorLayoutParams);
                }
            }

            // Frame durations are given in seconds and scaled by 1000. A running engine blinks the
            // lights 1000 ms on and 2000 ms off. Active signals switch this to 500 ms and 500 ms,
            // so when both are active the result is 500 and 500.
            boolean isAnyActionAnimated = false;
            float firstFrameDur = 1;
            float secondFrameDur = 1;
            if (vehicleConfig.isEngineState() && isEngineOn) {
                isAnyActionAnimated = true;
                secondFrameDur = 2f;
                firstFrameDur = 1;
            }
            // Signals take priority over the running engine
            if (vehicleConfig.isSignalState() && soundState == 1) {
                isAnyActionAnimated = true;
                firstFrameDur = 0.5f;
                secondFrameDur = 0.5f;
            }

            if (isAnyActionAnimated) {

                carLightsImage.setVisibility(View.VISIBLE);
                AnimationDrawable animation = new AnimationDrawable();
                animation.addFrame(getResources().getDrawable(R.drawable.bigcar_2), (int) (1000f * firstFrameDur));
                animation.addFrame(getResources().getDrawable(android.R.color.transparent), (int) (1000f * secondFrameDur));
                animation.setOneShot(false);
                carLightsImage.setImageDrawable(animation);
                animation.start();
            } else {
                // With nothing to animate, the lights overlay is hidden and its background is
                // reset to transparent.
                carLightsImage.setVisibility(View.INVISIBLE);
                Drawable currentImage = carLightsImage.getBackground();
                if (currentImage instanceof AnimationDrawable) {
                    AnimationDrawable animation = (AnimationDrawable) currentImage;
                    animation.stop();
                }
                carLightsImage.setBackgroundResource(android.R.color.transparent);
            }

            // setup button enabled state:
            if (vehicleConfig.isArmedState() && centralLockState == 0) {
                centralLockButton.setEnabled(vehicleConfig.isCommandAvailable(StateToggleCommand.LOCK_ON));
            } else if (vehicleConfig.isArmedState() && centralLockState == 1) {
                centralLockButton.setEnabled(vehicleConfig.isCommandAvailable(StateToggleCommand.LOCK_OFF));
            } else {
                centralLockButton.setEnabled(false);
            }

            if (vehicleConfig.isEngineLockState() && engineLockState == 0) {
                engineLockButton.setEnabled(vehicleConfig.isCommandAvailable(StateToggleCommand.ENGINE_LOCK_ON));
            } else if (vehicleConfig.isEngineLockState() && engineLockState == 1) {
                engineLockButton.setEnabled(vehicleConfig.isCommandAvailable(StateToggleCommand.ENGINE_LOCK_OFF));
            } else {
                engineLockButton.setEnabled(false);
            }

            if (vehicleConfig.isSignalState() && soundState == 0) {
                soundButton.setEnabled(vehicleConfig.isCommandAvailable(StateToggleCommand.SIGNALS_ON));
            } else if (vehicleConfig.isSignalState() && soundState == 1) {
                soundButton.setEnabled(vehicleConfig.isCommandAvailable(StateToggleCommand.SIGNALS_OFF));
            } else {
                soundButton.setEnabled(false);
            }

            if (vehicleConfig.isServiceState() && serviceMode == 0) {
                serviceModeButton.setEnabled(vehicleConfig.isCommandAvailable(StateToggleCommand.SERVICE_MODE_ON));
            } else if (vehicleConfig.isServiceState() && serviceMode == 1) {
                serviceModeButton.setEnabled(vehicleConfig.isCommandAvailable(StateToggleCommand.SERVICE_MODE_OFF));
            } else {
                serviceModeButton.setEnabled(false);
            }

            // The engine start button appears only when the config supports engine start;
            // otherwise the call button takes its place.
            if (vehicleConfig.isEngineState() && engineState == 0) {
                engineStartButton.setVisibility(View.VISIBLE);
                engineStartButton.setEnabled(vehicleConfig.isCommandAvailable(StateToggleCommand.ENGINE_START));
                callButton.setVisibility(View.INVISIBLE);
            } else if (vehicleConfig.isEngineState() && engineState == 1) {
                engineStartButton.setEnabled(vehicleConfig.isCommandAvailable(StateToggleCommand.ENGINE_STOP));
                engineStartButton.setVisibility(View.VISIBLE);
                callButton.setVisibility(View.INVISIBLE);
            } else {
                engineStartButton.setEnabled(false);
                engineStartButton.setVisibility(View.INVISIBLE);
                callButton.setVisibility(View.VISIBLE);
            }

            // service mode disables the other controls
            if (isServiceModeOn) {
                // The service mode button is left as set above, so service mode can still be
                // turned off while the other controls are locked.
                centralLockButton.setEnabled(false);
                engineLockButton.setEnabled(false);
                soundButton.setEnabled(false);
                engineStartButton.setEnabled(false);
            }

            // Each button's selected state switches its drawable to match the corresponding cached
            // state.
            engineLockButton.setSelected(vehicleConfig.isEngineLockState() && engineLockState == 1);
            centralLockButton.setSelected(vehicleConfig.isArmedState() && centralLockState == 0);
            soundButton.setSelected(vehicleConfig.isSignalState() && soundState == 1);
            engineStartButton.setSelected(vehicleConfig.isEngineState() && engineState == 1);
            serviceModeButton.setSelected(vehicleConfig.isServiceState() && serviceMode == 1);

            // The car overlays mirror the same states; the central lock image is hidden entirely
            // while service mode is on.
            carSmokeImage.setVisibility((vehicleConfig.isEngineState() && isEngineOn) ? View.VISIBLE : View.INVISIBLE);
            carCentralLockImage.setVisibility((vehicleConfig.isArmedState() && !isServiceModeOn) ? View.VISIBLE : View.INVISIBLE);
            carCentralLockImage.setSelected(vehicleConfig.isArmedState() && centralLockState == 0);
            carSignalsImage.setVisibility((vehicleConfig.isSignalState() && soundState == 1) ? View.VISIBLE : View.INVISIBLE);
            carEngineLockImage.setVisibility((vehicleConfig.isEngineLockState()) ? View.VISIBLE : View.INVISIBLE);
            carEngineLockImage.setSelected((vehicleConfig.isEngineLockState() && isEngineLockOn));
            serviceModeImage.setVisibility((vehicleConfig.isServiceState() && isServiceModeOn) ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * Rebuilds only the sensor rows, without touching the rest of the controls; the current
     * vehicle must be non-null.
     */
    private void rebuildSensors() {
        Vehicle vehicle = VehicleManager.instance().getCurrentVehicle();
        sensorsLayout.removeAllViews();

        if (User.getInstance().getInfos() != null) {
            for (Sensor sensor : User.getInstance().getInfos()) {
                sensorsLayout.addView(createSensorView(sensor, sensorsLayout), sensorLayoutParams);
            }
        }

        if (vehicle.getSensors() != null) {
            for (Sensor sensor : vehicle.getSensors()) {
                sensorsLayout.addView(createSensorView(sensor, sensorsLayout), sensorLayoutParams);
            }
        }
    }

    /**
     * Called when user info arrives, so that user-level sensor entries appear without waiting for
     * a full redraw.
     */
    @Subscribe
    public void userInfoLoaded(User user) {
        // Rebuild all views with sensors added
        rebuildSensors();
    }

    /**
     * Entry point for a vehicle change or a push notice. A vehicle marked as stolen hides the
     * scroll area behind the placeholder and loads nothing. Otherwise the loader shows and a
     * VehicleInfo request starts the loading chain.
     */
    public void updateVehicleInfo(Vehicle vehicle) {
        // invalidate items
        getActivity().supportInvalidateOptionsMenu();

        if (vehicle.isTheft()) {
            scrollView.setVisibility(View.GONE);
            theftPlaceholderView.setVisibility(View.VISIBLE);
        } else {
            theftPlaceholderView.setVisibility(View.GONE);
            scrollView.setVisibility(View.VISIBLE);

            loaderInfoLayout.setVisibility(View.VISIBLE);
            vehicleInfoLayout.setVisibility(View.INVISIBLE);

            loadVehicleInfo(vehicle);
        }
    }

    private void loadVehicleInfo(Vehicle vehicle) {
        VolleyManager.execute(new VehicleInfo(vehicle));
    }

    @Subscribe
    public void onTheft(Theft theft) {
        if (theft.getError() == null) {
            VehicleManager.instance().getCurrentVehicle().getId();
            theft.getVehicleId();
        }
    }

    /**
     * Only the REQUEST_UPDATE_VEHICLE_INFO queue is handled here; other ids are ignored. Finishing
     * that queue reveals the info, ends the pull-to-refresh spinner and redraws the current
     * vehicle.
     */
    @Subscribe
    public void commandQueueCompleted(Integer queueId) {
        // If vehicle info is loaded - display it
        if (queueId == ru.pririnor.cobra.network.Constants.REQUEST_UPDATE_VEHICLE_INFO) {
            loaderInfoLayout.setVisibility(View.INVISIBLE);
            vehicleInfoLayout.setVisibility(View.VISIBLE);

            // if is the element for pull-refresh
            swipeContainer.setRefreshing(false);

            updateVehicleState(VehicleManager.instance().getCurrentVehicle());
        }
    }

    /**
     * Any Vehicle posted on the bus is treated as the newly selected vehicle and reloaded.
     */
    @Subscribe
    public void vehicleChanged(Vehicle vehicle) {
        updateVehicleInfo(vehicle);
    }

    /**
     * Receives every String event on the bus; only PUSH_RECIEVED reloads the current vehicle. The
     * message must be non-null.
     */
    @Subscribe
    public void handleMessage(String message) {
        if (message.equals(Constants.PUSH_RECIEVED)) {
            updateVehicleInfo(VehicleManager.instance().getCurrentVehicle());
        }
    }

    private void serviceModeChanged(int serviceMode) {
        Vehicle vehicle = VehicleManager.instance().getCurrentVehicle();
        centralLockButton.setEnabled(serviceMode == 0 && vehicle.getState().getArmedState() != -1);
        soundButton.setEnabled(serviceMode == 0 && vehicle.getState().getServiceState() != -1);
        engineLockButton.setEnabled(serviceMode == 0 && vehicle.getState().getEngineLockState() != -1);
        engineStartButton.setEnabled(serviceMode == 0 && vehicle.getState().getEngineStartState() != -1);
    }

    /**
     * The spinner started by the pull gesture stops in commandQueueCompleted, once the update
     * queue finishes.
     */
    @Override
    public void onRefresh() {
        VolleyManager.executeRequestUpdateVehicleInfo(VehicleManager.instance().getCurrentVehicle());
    }

    /**
     * Applies a push message to the cached vehicle straight away: it creates a state if none
     * exists, copies the six state values, merges sensors and updates the cached info. It then
     * redraws and requests a full update. Pushes for unknown vehicle ids are ignored.
     */
    @Subscribe
    public void pushMessageReceived(PushMessage msg) {
        msg.getCommandId();
        int vehicleId = msg.getVehicleId();

        Vehicle vehicle = VehicleManager.instance().getVehicleById(vehicleId);
        if (vehicle != null) {
            if (vehicle.getState() == null) {
                vehicle.setState(new VehicleState());
            }
            vehicle.getState().setEngineLockState(msg.getEngineLockState());
            vehicle.getState().setEngineStartState(msg.getEngineState());
            vehicle.getState().setSoundState(msg.getSignalState());
            vehicle.getState().setLockState(msg.getCentralLockState());
            vehicle.getState().setServiceState(msg.getServiceState());
            vehicle.getState().setArmedState(msg.getArmedState());

            VehicleInfo vehicleInfo = VehicleManager.instance().getVehicleInfo(vehicle);
            if (vehicleInfo != null) {
                // The first merge folds the push sensors into the cached info's list. The second
                // merge folds that combined list back into the info, so the vehicle and its cached
                // info end up with the same sensor names.
                vehicle.setSensors(mergeSensors(vehicleInfo, msg.getSensors()));
                vehicle.setLastLocation(msg.getLocation());

                vehicleInfo.setVehicle(vehicle);
                vehicleInfo.setSensors(mergeSensors(vehicleInfo, vehicle.getSensors()));
                vehicleInfo.setLoadTimestamp(System.currentTimeMillis());
                vehicleInfo.setTimestamp(msg.getTimestamp());
                // updateVehicleState reads the cached info's state, so assigning the vehicle's
                // state here makes the redraw show the pushed values.
                vehicleInfo.setState(vehicle.getState());
            } else {
                // With no cached info, mergeSensors gets null and returns the push list unchanged.
                vehicle.setSensors(mergeSensors(vehicleInfo, msg.getSensors()));
                vehicle.setLastLocation(msg.getLocation());

                VehicleInfo vehicleInfoNew = new VehicleInfo(vehicle);
                vehicleInfoNew.setSensors(mergeSensors(vehicleInfoNew, vehicle.getSensors()));
                vehicleInfoNew.setLoadTimestamp(System.currentTimeMillis());
                vehicleInfoNew.setTimestamp(msg.getTimestamp());
                vehicleInfoNew.setState(vehicle.getState());
            }

            updateVehicleState(vehicle);
            VolleyManager.executeRequestUpdateVehicleInfo(vehicle);
        }
    }

    /**
     * Combines sensor lists by name. If the cached list is null or empty, the incoming list is
     * returned as-is, even when null; if the incoming list is empty, the cached list is returned.
     * Otherwise matched entries get their values updated in place on the cached objects, and
     * unmatched ones are appended. Example: cached [A=1, B=2] and incoming [B=5, C=7] give [A=1,
     * B=5, C=7].
     */
    private List<Sensor> mergeSensors(VehicleInfo vehicleInfo, List<Sensor> sensors) {
        List<Sensor> existingSensors;
        if (vehicleInfo != null) {
            existingSensors = vehicleInfo.getSensors();
        } else {
            existingSensors = new ArrayList<>();
        }
        if (existingSensors == null || existingSensors.size() == 0) {
            return sensors;
        }
        if (sensors == null || sensors.size() == 0) {
            return existingSensors;
        } else {
            List<Sensor> sensorsAdd = new ArrayList<>();
            for (Sensor s : sensors) {
                boolean found = false;
                for (Sensor existing : existingSensors) {
                    if (existing.getName().equals(s.getName())) {
                        existing.setValue(s.getValue());
                        found = true;
                        break;
                    }
                }
                if (!found) {
                    sensorsAdd.add(s);
                }
            }
            // The cached entries are inserted at the front, so the known order is kept and new
            // names follow.
            sensorsAdd.addAll(0, existingSensors);
            return sensorsAdd;
        }
    }

    /**
     * Fades the notice in over 300 ms, making it visible when the fade starts. When the fade ends,
     * a hide is scheduled for 5000 ms later; fillAfter keeps the view at full alpha until then.
     */
    private void showServiceModeNotifyView() {
        AlphaAnimation alpha = new AlphaAnimation(0, 1);
        alpha.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                serviceModeNotifyView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                hideServiceModeNotify = new Runnable() {
                    @Override
                    public void run() {
                        hideServiceModeNotifyView();
                    }
                };
                serviceModeNotifyView.postDelayed(hideServiceModeNotify, 5000);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        alpha.setDuration(300);
        alpha.setFillAfter(true);
        serviceModeNotifyView.startAnimation(alpha);
    }

    @SuppressWarnings("deprecation")
    private void hideServiceModeNotifyView() {
        // Removes the pending auto-hide first, so a manual hide and the timer do not both run the
        // fade-out.
        serviceModeNotifyView.removeCallbacks(hideServiceModeNotify);
        AlphaAnimation alpha = new AlphaAnimation(1, 0);
        alpha.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                serviceModeNotifyView.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        alpha.setDuration(300);
        alpha.setFillAfter(true);
        serviceModeNotifyView.startAnimation(alpha);
    }

    /**
     * Hides the notice, then lists the reminder_time labels. The chosen index is looked up in
     * reminder_time_minutes, so both arrays must have the same order and length; choosing index 1
     * schedules minutes[1]. The "don't remind" and Cancel buttons have no listeners.
     */
    private void showConfigureServiceModeNotifications() {
        hideServiceModeNotifyView();
        String[] times = App.instance.getResources().getStringArray(R.array.reminder_time);
        UIUtils.showDialog(getActivity(), getString(R.string.remind_after), times,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        int[] minutes = App.instance.getResources().getIntArray(R.array.reminder_time_minutes);
                        int m = minutes[which];
                        ScheduleUtils.scheduleReminder(getActivity(), m, VehicleManager.instance().getCurrentVehicle());
                    }
                }, R.string.dont_remind, null, R.string.cancel,
                null);
    }

    public interface VehicleFragmentListener {
    }
}
