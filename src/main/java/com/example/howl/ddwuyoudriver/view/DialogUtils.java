/*
 * Builds and shows this app's modal dialogs: a right-side brand/type/length filter, a two-column
 * plate picker that loads its second column over HTTP, confirm/cancel prompts, a phone chooser, a
 * QR code view and an update prompt. Each show method first closes the dialog held in the shared
 * static slot, then creates a new AlertDialog with a transparent background. It calls show()
 * before setContentView and setLayout, sizing the window against the display. Buttons report to a
 * caller-supplied callback and then call dismiss(). Selection state lives in the caller's own
 * lists through each item's check flag: reSet clears the flags and getCheck reads them back.
 */
package com.example.howl.ddwuyoudriver.view;

import android.app.AlertDialog;
import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.howl.ddwuyoudriver.R;
import com.example.howl.ddwuyoudriver.adapter.CarNumAdapter;
import com.example.howl.ddwuyoudriver.adapter.SelectCarInfoAdapter;
import com.example.howl.ddwuyoudriver.bean.CarInfBean;
import com.example.howl.ddwuyoudriver.callback.COCallBack;
import com.example.howl.ddwuyoudriver.callback.ComCallBack;
import com.example.howl.ddwuyoudriver.callback.PhoneCallBack;
import com.example.howl.ddwuyoudriver.network.HttpUtil;
import com.example.howl.ddwuyoudriver.network.URL_M;
import com.example.howl.ddwuyoudriver.utils.ToastUtil;
import com.example.howl.ddwuyoudriver.zxing.encoding.EncodingHandler;
import com.google.gson.Gson;
import com.google.zxing.WriterException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DialogUtils {
    private Context mContext;
    /**
     * Shared by every show method and by dismiss(), so at most one dialog built here is tracked at
     * a time; opening a new one replaces whatever was stored.
     */
    private static AlertDialog dialog;

    /**
     * Null-safe, so each show method can call it before building, and each button handler can call
     * it after its callback. It clears the field only when it actually closes a showing dialog.
     */
    public static void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }
    }

    //车辆的品牌车型车长
    public static void showCarInfDialog(final Context mContext, final List<CarInfBean.DataListBean> listBrand, final List<CarInfBean.DataListBean> listCarType, final List<CarInfBean.DataListBean> listCarLength, final CarInfoCallBack carInfoCallBack) {
        DialogUtils.dismiss();
        // Clears the slot even when dismiss() left it set, which happens when the held dialog
        // existed but was no longer showing.
        dialog = null;
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_select_car_inf, null);
        final MyGridView gvBrand = view.findViewById(R.id.gv_brand);
        final MyGridView gvCarType = view.findViewById(R.id.gv_carType);
        final MyGridView gvCarLength = view.findViewById(R.id.gv_carLength);
        Button btReset = view.findViewById(R.id.bt_reset);
        Button btOk = view.findViewById(R.id.bt_ok);

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext, android.R.style.Theme_Holo_Light_Dialog);
        dialog = builder.create();
        // Neither back nor an outside touch closes this dialog; only the Ok handler (or an outside
        // call to dismiss()) does, since Reset keeps it open.
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.transparent_bg);
        dialog.setCancelable(false);
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setGravity(Gravity.RIGHT );
        dialogWindow.setWindowAnimations(R.style.dialog_style_right);
        // show() comes before setContentView so the inflated view replaces the layout the
        // AlertDialog sets up when first shown; setLayout then overrides the window size.
        dialog.show();
        dialog.setContentView(view);
        WindowManager m = dialog.getWindow().getWindowManager();
        Display d = m.getDefaultDisplay();
        // Width is 80% of the display and height fills it; for example a 1080 px wide display
        // gives (int)(1080 * 0.8) = 864 px, docked right.
        dialog.getWindow().setLayout((int) (d.getWidth() * 0.8), WindowManager.LayoutParams.MATCH_PARENT);

        // The adapters wrap the caller's lists directly, so the handlers below change those same
        // list objects and the caller can read the check flags afterwards.
        final SelectCarInfoAdapter brandAdapter = new SelectCarInfoAdapter(mContext, listBrand);
        final SelectCarInfoAdapter carTypeAdapter = new SelectCarInfoAdapter(mContext, listCarType);
        final SelectCarInfoAdapter carLengthAdapter = new SelectCarInfoAdapter(mContext, listCarLength);
        gvBrand.setAdapter(brandAdapter);
        gvCarType.setAdapter(carTypeAdapter);
        gvCarLength.setAdapter(carLengthAdapter);

        //品牌
        gvBrand.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override

            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Keeps one choice per grid: reSet unchecks every item, and the copy/clear/addAll
                // keeps the list object the adapter holds; then only the tapped position is
                // flagged. For example, tapping 2 while 0 was checked leaves only item 2 checked.
                List<CarInfBean.DataListBean> list = new ArrayList<>();
                list.addAll(reSet(listBrand));
                listBrand.clear();
                listBrand.addAll(list);
                listBrand.get(position).setCheck(true);
                brandAdapter.notifyDataSetChanged();
            }
        });
        //车型
        gvCarType.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override

            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                List<CarInfBean.DataListBean> list = new ArrayList<>();
                list.addAll(reSet(listCarType));
                listCarType.clear();
                listCarType.addAll(list);
                listCarType.get(position).setCheck(true);
                carTypeAdapter.notifyDataSetChanged();
            }
        });

        //车长
        gvCarLength.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override

            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                List<CarInfBean.DataListBean> list = new ArrayList<>();
                list.addAll(reSet(listCarLength));
                listCarLength.clear();
                listCarLength.addAll(list);
                listCarLength.get(position).setCheck(true);
                carLengthAdapter.notifyDataSetChanged();
            }
        });

        //重置 为全部
        btReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unchecks all three groups without closing the dialog; the temporary list is
                // cleared between groups so each list gets back only its own items.
                List<CarInfBean.DataListBean> list = new ArrayList<>();
                list.addAll(reSet(listBrand));
                listBrand.clear();
                listBrand.addAll(list);
                brandAdapter.notifyDataSetChanged();

                list.clear();
                list.addAll(reSet(listCarType));
                listCarType.clear();
                listCarType.addAll(list);
                carTypeAdapter.notifyDataSetChanged();

                list.clear();
                list.addAll(reSet(listCarLength));
                listCarLength.clear();
                listCarLength.addAll(list);
                carLengthAdapter.notifyDataSetChanged();
            }
        });
        //返回
        btOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each value stays null when nothing in its group is checked, so pressing Reset
                // and then Ok passes three nulls to the callback.
                CarInfBean.DataListBean brand=null,carType=null, carLength=null;
                if (getCheck(listBrand)!=null) {
                    brand=getCheck(listBrand);
                }
                if (getCheck(listCarType)!=null) {
                    carType=getCheck(listCarType);
                }
                if (getCheck(listCarLength)!=null) {
                     carLength=getCheck(listCarLength);
                }
                // The callback runs while the dialog is still showing; the dialog is closed only
                // afterwards.
                carInfoCallBack.selectInfo(brand, carType, carLength);
                dismiss();
            }
        });
    }

    //选择车牌号
    public static void showCarNumDialog(final Context mContext, final List<CarInfBean.DataListBean> listF, final List<CarInfBean.DataListBean> listS,final ComCallBack comCallBack) {
        DialogUtils.dismiss();
        dialog = null;
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_select_car_num, null);
        final RecyclerView rvF = view.findViewById(R.id.rv_f);
        final RecyclerView rvS = view.findViewById(R.id.rv_s);

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext, android.R.style.Theme_Holo_Light_Dialog);
        dialog = builder.create();
        // Unlike the filter dialog, this bottom sheet can be closed by back or an outside touch,
        // and then no callback runs.
        dialog.setCanceledOnTouchOutside(true);
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.transparent_bg);
        dialog.setCancelable(true);
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);
        dialogWindow.setWindowAnimations(R.style.mystyle);
        dialog.show();
        dialog.setContentView(view);
        WindowManager m = dialog.getWindow().getWindowManager();
        Display d = m.getDefaultDisplay();
        // Full width and half the display height; for example a 1920 px tall display gives 960 px.
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, (int) (d.getHeight() * 0.5));

        // The first column shows listF, and the second shows listS, which is refilled from the
        // server after each first-column tap.
        final CarNumAdapter fAdapter = new CarNumAdapter(mContext, listF);
        final CarNumAdapter SAdapter = new CarNumAdapter(mContext, listS);
        rvF.setHasFixedSize(true);
        rvF.setLayoutManager(new LinearLayoutManager(mContext));
        rvF.setAdapter(fAdapter);
        rvS.setHasFixedSize(true);
        rvS.setLayoutManager(new LinearLayoutManager(mContext));
        rvS.setAdapter(SAdapter);
        fAdapter.setOnItemClieck(new CarNumAdapter.OnItemClieck() {
            @Override
            public void itemClieck(CarInfBean.DataListBean data, final int position) {
               Map<String,String>param=new HashMap<>();
                // Requests the second-column entries for the tapped item by appending its key as a
                // path segment to URL_M.plateAscList, with no query parameters.
                HttpUtil.getInstance().get(mContext, URL_M.plateAscList + "/" + data.getKey(), param, false, new HttpUtil.NetResponseListener() {
                    @Override
                    public void onSuccess(String result) {
                        final CarInfBean carInfBean = new Gson().fromJson(result, CarInfBean.class);
                        // Only a response code of 200 counts as success; any other code shows the
                        // server message as a toast and leaves both columns as they were.
                        if (carInfBean.getCode() == 200) {
                            // Replaces the contents in place rather than assigning a new list,
                            // because SAdapter keeps the listS reference it was built with.
                            listS.clear();
                            listS.addAll(carInfBean.getDataList());
                            SAdapter.notifyDataSetChanged();
                            //首个选中
                            List<CarInfBean.DataListBean> list = new ArrayList<>();
                            // The first-column highlight moves only after a successful response,
                            // so a failed or rejected request keeps the previous row highlighted.
                            list.addAll(reSet(listF));
                            listF.clear();
                            listF.addAll(list);
                            listF.get(position).setCheck(true);
                            fAdapter.notifyDataSetChanged();
                        }else {
                            ToastUtil.show(mContext,carInfBean.getMessage());
                        }
                    }

                    @Override
                    public void onFailed(Throwable ex) {

                    }

                    @Override
                    public void onFinish() {

                    }
                });
            }
        });
        //第二位选中
        SAdapter.setOnItemClieck(new CarNumAdapter.OnItemClieck() {
            @Override
            public void itemClieck(CarInfBean.DataListBean data,int position) {
                // Only the second-column item reaches the caller; the first-column choice is not
                // passed along.
                comCallBack.callBack(data);
                dismiss();
            }
        });

    }


    /**
     * Clears the check flag on every item in place and returns the same list, so callers copying
     * it still hold the same item objects. A null list is returned as null.
     */
    private static List<CarInfBean.DataListBean> reSet(List<CarInfBean.DataListBean> list) {
        if (list == null) {
            list = null;
        }else {
            for (int i = 0; i < list.size(); i++) {
                list.get(i).setCheck(false);
            }
        }
        return list;
    }

    /**
     * Scans the whole list and keeps the last checked item it meets, so if several were flagged
     * the later one wins. A null or empty list, or one with nothing checked, gives null.
     */
    private static CarInfBean.DataListBean getCheck(List<CarInfBean.DataListBean> list) {
        CarInfBean.DataListBean carInfoBean=null;
        if (list == null) {

        }else {
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).isCheck()) {
                   carInfoBean= list.get(i);
                }
            }
        }
        return carInfoBean;
    }

    //确认取消
    public static void showCommomDialog(Context mContext, String title, final COCallBack coCallBack) {
        DialogUtils.dismiss();
        dialog = null;
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_dialog_commom, null);
        TextView tvTite = view.findViewById(R.id.tv_tite);
        Button btCancel = view.findViewById(R.id.bt_cancel);
        Button btOk = view.findViewById(R.id.bt_ok);
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext, android.R.style.Theme_Holo_Light_Dialog);
        dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.transparent_bg);
        dialog.setCancelable(true);
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setGravity(Gravity.CENTER);
        dialog.show();
        dialog.setContentView(view);
        WindowManager m = dialog.getWindow().getWindowManager();
        Display d = m.getDefaultDisplay();
        dialog.getWindow().setLayout((int) (d.getWidth() * 0.8), WindowManager.LayoutParams.WRAP_CONTENT);
        //回调
        if (!TextUtils.isEmpty(title)) {
            tvTite.setText(title);
        }
        btOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                coCallBack.ok();
                dismiss();
            }
        });
        btCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                coCallBack.cancel();
                dismiss();
            }
        });
    }

    //确认取消
    public static void showCommomDialog(Context mContext, String title, String no, String ok, final COCallBack coCallBack) {
        DialogUtils.dismiss();
        dialog = null;
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_dialog_commom, null);
        TextView tvTite = view.findViewById(R.id.tv_tite);
        Button btCancel = view.findViewById(R.id.bt_cancel);
        Button btOk = view.findViewById(R.id.bt_ok);
        View line = view.findViewById(R.id.line);
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext, android.R.style.Theme_Holo_Light_Dialog);
        dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.transparent_bg);
        dialog.setCancelable(false);
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // Shifts the window 100 px along the vertical axis from the centre position set by
        // Gravity.CENTER.
        lp.y = 100;
        dialogWindow.setGravity(Gravity.CENTER);
        dialogWindow.setAttributes(lp);
        dialog.show();
        dialog.setContentView(view);
        WindowManager m = dialog.getWindow().getWindowManager();
        Display d = m.getDefaultDisplay();
        dialog.getWindow().setLayout((int) (d.getWidth() * 0.8), WindowManager.LayoutParams.WRAP_CONTENT);
        //回调
        if (!TextUtils.isEmpty(title)) {
            tvTite.setText(title);
        }
        // Empty or null button texts keep the layout's default labels.
        if (!TextUtils.isEmpty(ok)) {
            btOk.setText(ok);
        }
        if (!TextUtils.isEmpty(no)) {
            btCancel.setText(no);
        }
        // An empty or null no hides the cancel button and its divider, leaving ok as the only
        // control that closes the dialog.
        if (TextUtils.isEmpty(no)) {
            line.setVisibility(View.GONE);
            btCancel.setVisibility(View.GONE);
        }
        btOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                coCallBack.ok();
                dismiss();
            }
        });
        btCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                coCallBack.cancel();
                dismiss();
            }
        });
    }

    /**
     * Shows one clickable row per non-empty number, each with its own label prefix; if both
     * numbers are empty, only the cancel button remains.
     */
    public static void showPhone(Context mContext, String phone1, String phone2, final PhoneCallBack phoneCallBack) {
        DialogUtils.dismiss();
        dialog = null;
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_dialog_phone, null);
        LinearLayout lin1 = view.findViewById(R.id.lin1);
        LinearLayout lin2 = view.findViewById(R.id.lin2);
        TextView tv_number1 = view.findViewById(R.id.tv_number1);
        TextView tv_number2 = view.findViewById(R.id.tv_number2);
        Button btCancel = view.findViewById(R.id.bt_cancel);
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext, android.R.style.Theme_Holo_Light_Dialog);
        dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.transparent_bg);
        dialog.setCancelable(true);
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);
        dialogWindow.setWindowAnimations(R.style.mystyle);
        dialog.show();
        dialog.setContentView(view);
        WindowManager m = dialog.getWindow().getWindowManager();
        Display d = m.getDefaultDisplay();
        // Full width with wrapped height, so the sheet is only as tall as its visible rows.
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        if (!TextUtils.isEmpty(phone1)) {
            tv_number1.setText("发货方：" + phone1);
            lin1.setVisibility(View.VISIBLE);
        } else {
            lin1.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(phone2)) {
            tv_number2.setText("收货方：" + phone2);
            lin2.setVisibility(View.VISIBLE);
        } else {
            lin2.setVisibility(View.GONE);
        }
        lin1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The callbacks receive no number, so the caller must keep phone1 and phone2
                // itself to act on the choice.
                phoneCallBack.phone1();
                dismiss();

            }
        });

        lin2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                phoneCallBack.phone2();
                dismiss();
            }
        });

        btCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                phoneCallBack.cancel();
                dismiss();
            }
        });
    }

    //二维码
    public static void showQrCode(Context mContext, String imUrl) {
        // Shows imUrl encoded as a QR bitmap of size 150 inside a cancelable centred window.
        DialogUtils.dismiss();
        dialog = null;
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_dialog_qrcode, null);
        ImageView imQrcode = view.findViewById(R.id.im_qrcode);

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext, android.R.style.Theme_Holo_Light_Dialog);
        dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.transparent_bg);
        dialog.setCancelable(true);
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setGravity(Gravity.CENTER);
        dialog.show();
        dialog.setContentView(view);
        WindowManager m = dialog.getWindow().getWindowManager();
        Display d = m.getDefaultDisplay();
        // 70% of the display width by 40% of its height; for example 1080 x 1920 gives 756 x 768
        // px.
        dialog.getWindow().setLayout((int) (d.getWidth() * 0.7), (int) (d.getHeight() * 0.4));
        try {
            imQrcode.setImageBitmap(EncodingHandler.createQRCode(imUrl, 150));
        } catch (WriterException e) {
            e.printStackTrace();
        }
    }


    //升级界面
    public static void showUpDataDialog(Context mContext, String title, String contect, boolean show, final COCallBack coCallBack) {
        // Update prompt that cannot be cancelled by back or an outside touch; it closes only
        // through its ok button or the exit icon.
        DialogUtils.dismiss();
        dialog = null;
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_dialog_updata, null);
        ImageView imExit = view.findViewById(R.id.im_exit);
        TextView tvTite = view.findViewById(R.id.tv_tite);
        TextView tvContect = view.findViewById(R.id.tv_contect);
        Button btOk = view.findViewById(R.id.bt_ok);
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext, android.R.style.Theme_Holo_Light_Dialog);
        dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.transparent_bg);
        dialog.setCancelable(false);
        dialog.getWindow().setGravity(Gravity.CENTER);
        dialog.show();
        dialog.setContentView(view);
        WindowManager m = dialog.getWindow().getWindowManager();
        Display d = m.getDefaultDisplay();
        dialog.getWindow().setLayout((int) (d.getWidth() * 0.8), WindowManager.LayoutParams.WRAP_CONTENT);

        if (!TextUtils.isEmpty(title)) {
            tvTite.setText(title);
        }
        if (!TextUtils.isEmpty(contect)) {
            tvContect.setText(contect);
        }
        // With show false the exit icon is hidden, so ok is the only control that closes the
        // dialog and cancel() can never be reported.
        if (show) {
            imExit.setVisibility(View.VISIBLE);
        } else {
            imExit.setVisibility(View.GONE);
        }
        btOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                coCallBack.ok();
                dismiss();
            }
        });
        imExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                coCallBack.cancel();
                dismiss();
            }
        });
    }

    /**
     * Receives the checked item of each group from the filter dialog, with null for any group that
     * has nothing checked.
     */
    public interface CarInfoCallBack {
        void selectInfo(CarInfBean.DataListBean brand, CarInfBean.DataListBean carType, CarInfBean.DataListBean carLength);
    }


}
