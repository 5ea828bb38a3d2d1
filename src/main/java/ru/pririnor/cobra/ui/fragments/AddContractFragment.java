/*
 * Runs the add-contract form, which has two steps. The "send code" button sends an AddContract
 * command with the contract number. The add button then sends a VerifyCode command with the
 * contract number and the SMS code. Text watchers on both fields keep each button enabled only
 * when its inputs are non-empty. Each click shows a blocking progress dialog, which is dismissed
 * when the event bus delivers the matching command type back.
 */
package ru.pririnor.cobra.ui.fragments;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.Nullable;

import com.squareup.otto.Subscribe;

import ru.autoconnex.app.R;
import ru.pririnor.cobra.network.AddContract;
import ru.pririnor.cobra.network.VerifyCode;
import ru.pririnor.cobra.network.utils.VolleyManager;
import ru.pririnor.cobra.ui.fragments.base.SystemFragment;
import ru.pririnor.cobra.utils.TypefaceManager;

public class AddContractFragment extends SystemFragment {

    private EditText contractNumberView;
    private EditText smsCodeView;
    private Button addContractButton;
    private Button sendCodeButton;
    /**
     * Holds the dialog from the most recent click; both bus handlers dismiss and clear it.
     */
    private ProgressDialog loadingDialog;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_add_contract, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        contractNumberView = view.findViewById(R.id.contract_number_input);
        contractNumberView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                onContractAndCodeChanged();
            }
        });

        smsCodeView = view.findViewById(R.id.sms_code_input);
        smsCodeView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                onContractAndCodeChanged();
            }
        });

        addContractButton = view.findViewById(R.id.add_contract_button);
        // Both buttons start disabled at half opacity, because the watchers run only after the
        // text changes and would not set the initial state.
        addContractButton.setEnabled(false);
        addContractButton.setAlpha(0.5f);
        addContractButton.setOnClickListener(addContractClickListener);

        sendCodeButton = view.findViewById(R.id.send_code_button);
        sendCodeButton.setEnabled(false);
        sendCodeButton.setAlpha(0.5f);
        sendCodeButton.setOnClickListener(sendCodeClickListener);

        contractNumberView.setTypeface(TypefaceManager.getRobotoRegular());
        smsCodeView.setTypeface(TypefaceManager.getRobotoRegular());
    }

    /**
     * A field initializer, so the listener exists before onViewCreated attaches it.
     */
    private View.OnClickListener addContractClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            loadingDialog = ProgressDialog.show(getActivity(), null, getString(R.string.please_wait));
            String contractNumber = contractNumberView.getText().toString();
            String smsCode = smsCodeView.getText().toString();
            // Sent with the default request code, so no batch-completion event follows; only the
            // VerifyCode object itself comes back on the bus.
            VolleyManager.execute(new VerifyCode(contractNumber, smsCode));
        }
    };

    private View.OnClickListener sendCodeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            loadingDialog = ProgressDialog.show(getActivity(), null, getString(R.string.please_wait));
            String contractNumber = contractNumberView.getText().toString();
            VolleyManager.execute(new AddContract(contractNumber));
        }
    };

    /**
     * Example: contract "123" with an empty code enables send-code but keeps add disabled; filling
     * in the code enables both, and clearing the contract disables both.
     */
    private void onContractAndCodeChanged() {
        String contractNumber = contractNumberView.getText().toString();
        String smsCode = smsCodeView.getText().toString();
        if (contractNumber.length() > 0 && smsCode.length() > 0) {
            addContractButton.setEnabled(true);
            addContractButton.setAlpha(1f);
        } else {
            addContractButton.setEnabled(false);
            addContractButton.setAlpha(0.5f);
        }

        if (contractNumber.length() > 0) {
            sendCodeButton.setEnabled(true);
            sendCodeButton.setAlpha(1f);
        } else {
            sendCodeButton.setEnabled(false);
            sendCodeButton.setAlpha(0.5f);
        }
    }

    @Subscribe
    public void onContractAdded(AddContract addContractCmd) {
        // CommandRequest.deliverError also posts the command, so the dialog closes on a failed
        // request as well as on success.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    @Subscribe
    public void onSmsCodeVerified(VerifyCode verifyCodeCmd) {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    @Override
    public int getActionbarMode() {
        return 0;
    }

    @Override
    public String getTitle() {
        return "";
    }
}
