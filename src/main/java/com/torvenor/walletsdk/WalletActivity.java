/*
 * Validates a wallet request delivered by Intent and either hands it to the dynamically loaded
 * wallet code or finishes with an error result. onCreate reads the action type and request map
 * from the launching Intent. It then runs the required-field check and the error lookups on openID
 * and personUnionID before calling dispatchRequest, which applies per-action field rules and calls
 * WalletSdk.initWalletLayout or initOpenWalletLayout with an action number. Each early exit sets
 * RESULT_OK with a result map under the "data" extra, so the caller tells success from failure by
 * the map contents, not the result code. Results of child activities started with request code 1
 * are passed back to the loaded code through WalletSdk.putDataToLayout.
 */
package com.torvenor.walletsdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import java.math.BigDecimal;
import java.util.HashMap;

public class WalletActivity extends Activity {
    
    /**
     * Request map taken from the "data" extra; the same map is forwarded to the layout code, and
     * its "extraMessage" and "tradeData" entries are themselves maps.
     */
    private HashMap requestData;
    /**
     * Read from requestData in onCreate; only the order-pay, deposit and withdraw branches use it,
     * so the other actions work when it is null.
     */
    private HashMap tradeData;
    /**
     * One of the WalletSdk TYPE_* constants from the "type" extra, or 0 when the extra is absent,
     * which matches no branch of dispatchRequest so nothing is started.
     */
    private int actionType;
    /**
     * Each branch checks its fields and finishes with the first failing error; a request that
     * passes goes to the layout code with action 1 for bind card (or the open-wallet layout), 2
     * for order pay, 3 for account, 4 for withdraw, 5 for deposit and 6 for add card.
     */
    private void dispatchRequest() {
        if (actionType == WalletSdk.TYPE_BIND_CARD) {
            // The extraMessage map must be present for a bind request, since it is read without a
            // null check.
            HashMap extraMessage = (HashMap)requestData.get("extraMessage");
            String realName = (String) extraMessage.get("realName");
            String cardNo = (String) extraMessage.get("cardNo");                    //银行卡号
            String identity = (String) extraMessage.get("identity");            //证件号
            String phoneNum = (String) extraMessage.get("mobile");  
            
            // Each limit applies only to a field that is present; a null field passes. For the
            // card number, 19 characters pass while 20 or 5 return CARD_NO_INVALID.
            if(realName!=null && realName.length()>21){
                finishWithResult(ErrorResults.of(ErrorResults.REAL_NAME_TOO_LONG));
                return;
            }
            if(cardNo != null && (cardNo.length()>19||cardNo.length()<6)){
                finishWithResult(ErrorResults.of(ErrorResults.CARD_NO_INVALID));
                return;
            }
            if(identity != null && identity.length()>18){
                finishWithResult(ErrorResults.of(ErrorResults.IDENTITY_TOO_LONG));
                return;
            }
            if(phoneNum != null && phoneNum.length() > 11){
                finishWithResult(ErrorResults.of(ErrorResults.MOBILE_INVALID));
                return;
            }

            // Binding is refused when any non-empty personUnionID is supplied; only an absent or
            // empty one goes on.
            if(requestData.get("personUnionID")!=null&&!"".equals(requestData.get("personUnionID"))){
                finishWithResult(ErrorResults.of(ErrorResults.UNION_ID_EXISTS));
                return;
            }
            
            // A personUnionID equal to UNION_ID_MARKER opens the wallet layout with action 1; any
            // other value opens the open-wallet layout.
            if(ErrorResults.UNION_ID_MARKER.equals(requestData.get("personUnionID"))){
                WalletSdk.initWalletLayout(this, requestData, 1);
            }else{
                WalletSdk.initOpenWalletLayout(this, requestData);
            }
        } else if (actionType == WalletSdk.TYPE_ADD_CARD) {
            HashMap extraMessage= (HashMap)requestData.get("extraMessage");
            String cardNo = (String) extraMessage.get("cardNo");                    //银行卡号
            String phoneNum = (String) extraMessage.get("mobile");  
            if(cardNo != null && (cardNo.length()>19||cardNo.length()<6)){
                finishWithResult(ErrorResults.of(ErrorResults.CARD_NO_INVALID));
                return;
            }
            // Unlike binding, adding a card needs a mobile of exactly 11 characters when one is
            // given, so both 10 and 12 characters fail.
            if(phoneNum != null && phoneNum.length() != 11){
                finishWithResult(ErrorResults.of(ErrorResults.MOBILE_INVALID));
                return;
            }
            // Adding a card is the reverse of binding: a non-empty personUnionID is required here.
            if (requestData.get("personUnionID")==null||"".equals(requestData.get("personUnionID"))) {
                finishWithResult(ErrorResults.of(ErrorResults.UNION_ID_MISSING));
                return;
            }
            WalletSdk.initWalletLayout(this, requestData, 6);  
        } else if (actionType == WalletSdk.TYPE_ORDER_PAY) {
            String discountAmt = (String) tradeData.get("discountAmt"); //优惠金额
            String payAmt = (String) tradeData.get("payAmt"); //支付金额
            String payFee = (String) tradeData.get("payFee"); //支付手续费
            // A missing amount is null and fails isValidAmount, so all three amounts are required
            // as well as well-formed.
            boolean payFeeValid = WalletUtils.isValidAmount(payFee);
            boolean discountAmtValid = WalletUtils.isValidAmount(discountAmt);
            boolean payAmtValid = WalletUtils.isValidAmount(payAmt);
            if(!discountAmtValid||!payAmtValid||!payFeeValid){
                finishWithResult(ErrorResults.of(ErrorResults.AMOUNT_INVALID));
                return;
            }
            // The expected fee is payAmt minus discountAmt, and it is compared only when payFee is
            // above zero. Example: payAmt "100.00" and discountAmt "10.50" give 89.5; payFee
            // "89.50" passes, "90" returns PAY_AMOUNT_MISMATCH, and "0" skips the comparison.
            BigDecimal realPayAmt = BigDecimal.valueOf(Double.valueOf(payAmt));
            BigDecimal realDiscountAmt = realPayAmt.subtract(BigDecimal.valueOf(Double.valueOf(discountAmt)));
            Double realPay = Double.valueOf(realDiscountAmt.toString());
            if(realPay.compareTo(Double.valueOf(payFee))!=0&&Double.valueOf(payFee)>0){
                finishWithResult(ErrorResults.of(ErrorResults.PAY_AMOUNT_MISMATCH));
                return;
                
            }
            
            WalletSdk.initWalletLayout(this, requestData, 2);
            
        } else if (actionType == WalletSdk.TYPE_DEPOSIT) {

            // "0" and "0.00" both match the amount pattern, so zero has its own check below;
            // "0.00" returns DEPOSIT_AMOUNT_ZERO.
            String tranAmt = (String) tradeData.get("tranAmt"); //充值金额
            boolean b = WalletUtils.isValidAmount(tranAmt);
            if(!b){
                finishWithResult(ErrorResults.of(ErrorResults.AMOUNT_INVALID));
                return;
            }
            Double temp = Double.valueOf(tranAmt);
            if(temp.doubleValue() == 0){
                finishWithResult(ErrorResults.of(ErrorResults.DEPOSIT_AMOUNT_ZERO));
                return;
            }
            
            WalletSdk.initWalletLayout(this, requestData, 5);
        } else if (actionType == WalletSdk.TYPE_WITHDRAW) {

            String tranAmt = (String) tradeData.get("tranAmt"); //提现金额
            boolean b = WalletUtils.isValidAmount(tranAmt);
            // A zero withdrawal such as "0.0" ends here with AMOUNT_INVALID, not with a
            // zero-amount code.
            if(!b||Double.valueOf(tranAmt).doubleValue() == 0.0){
                finishWithResult(ErrorResults.of(ErrorResults.AMOUNT_INVALID));
                return;
            }
            Double temp = Double.valueOf(tranAmt);
            if(temp.doubleValue() == 0){
                finishWithResult(ErrorResults.of(ErrorResults.WITHDRAW_AMOUNT_ZERO));
                return;
            }
            WalletSdk.initWalletLayout(this, requestData, 4);
        } else if (actionType == WalletSdk.TYPE_ACCOUNT_PLAIN) {
            
            // The account action has no field checks of its own beyond those run in onCreate.
            WalletSdk.initWalletLayout(this, requestData, 3);
        }

    }

    /**
     * Always reports RESULT_OK; the outcome is carried only by the map stored under "data".
     */
    public void finishWithResult(HashMap result) {

        Intent resultData = new Intent();
        resultData.putExtra("data", result);

        setResult(RESULT_OK, resultData);

        this.finish();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only request code 1 is forwarded; results for any other request code are dropped.
        if (requestCode == RESULT_CODE_1){
            //要传递的返回结果
            WalletSdk.putDataToLayout(resultCode, data);
        }

    }

    /**
     * Of these request codes, only RESULT_CODE_1 is tested in onActivityResult.
     */
    public static final int RESULT_CODE_1 = 1;
    public static final int RESULT_CODE_2 = 2;
    public static final int RESULT_CODE_3 = 3;
    public static final int RESULT_CODE_4 = 4;
    public static final int RESULT_CODE_5 = 5;
    public static final int RESULT_CODE_6 = 6;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        Intent intent = getIntent();
        
        
        actionType = intent.getIntExtra("type", 0);
        requestData = (HashMap)intent.getSerializableExtra("data");
        // The launching Intent must carry a "data" map, since it is dereferenced here; tradeData
        // itself may be null.
        tradeData = (HashMap)requestData.get("tradeData");
        
        // A true result means checkRequiredFields has already set the result and finished the
        // activity, so onCreate only has to stop.
        boolean b = WalletUtils.checkRequiredFields(requestData, actionType, this);//检测必传字段
        
        if(b) return;//有必传字段为空直接返回
        
        // ErrorResults.of is tried on openID first and then on personUnionID; a non-null map is
        // returned as the result and the request never reaches dispatchRequest.
        HashMap map = ErrorResults.of(((String)requestData.get("openID")));
        if(map == null){
            map = ErrorResults.of(((String)requestData.get("personUnionID")));
        }
        if(map != null){
            finishWithResult(map);
            return;
        }
        //参数校验正确开始发起请求
        dispatchRequest();
        
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed in every case; for actions other than bind card the loaded code
        // is told through walletBackPressed, and for bind card nothing happens.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            //禁用实体返回键功能
            if(actionType!=WalletSdk.TYPE_BIND_CARD)WalletSdk.walletBackPressed(this);
            return true;
        }
        // All other keys are consumed too, so no key falls through to the default Activity
        // handling.
        return true;
    }     

}
