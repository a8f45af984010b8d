/*
 * Gates two features behind runtime storage permission and calls the registered
 * OnPermissionClick.toControl once access is confirmed. showMethod checks WRITE_EXTERNAL_STORAGE
 * and uses the SharePManager flag IS_ALLOW_STORAGE to choose between asking again and only showing
 * a warning dialog. showMethodKefu walks a chain of dialogs driven by IS_SHOW_KEFU and
 * IS_ALLOW_KEFU before reaching requestStorage for READ_EXTERNAL_STORAGE. Requests go through
 * PermissionUtil.requestEach, whose callbacks update those same persisted flags, so each outcome
 * decides which branch the next call takes. setOnPermissionClick must run before any show method,
 * because every success path invokes the listener without a null check.
 */
package com.talrafen.doudi.utils.permission;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;

import com.talrafen.doudi.R;
import com.talrafen.doudi.utils.baseutil.SharePManager;

public class PermissionAsk {
    /**
     * Used for permission checks, string lookups and as the host of every dialog this class
     * creates.
     */
    private Activity activity;
    private OnPermissionClick mClickListener;

    public PermissionAsk(Activity activity) {
        this.activity = activity;
    }

    public void setOnPermissionClick(OnPermissionClick listener) {
        this.mClickListener = listener;
    }

    public interface OnPermissionClick {
        void toControl();
    }


    /**
     * 存储权限申请
     */

    public void showMethod() {
        // Storing true whenever the permission is found granted means a later revocation lands in
        // the request branch below rather than the warning-only branch.
        if (isAllow()) {
            SharePManager.setIS_ALLOW_STORAGE(true);
            mClickListener.toControl();
        } else {
            // With the flag false no system request is made at all; the user only gets the
            // DialogSetConfirm warning, whose onToSet does nothing here.
            if (!SharePManager.getIS_ALLOW_STORAGE()) {
                DialogSetConfirm dialog = new DialogSetConfirm(activity);
                dialog.showWarn(1);
                dialog.setOnClick(new DialogSetConfirm.OnClick() {
                    @Override
                    public void onToSet() {
                    }
                });
            } else {
                if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    DialogAllPermisiion dialog = new DialogAllPermisiion(activity);
                    // The explanation dialog comes before the system prompt; closing it only
                    // dismisses, leaving the flag as it was, so the next call shows it again.
                    dialog.showPermissionDialog(activity.getResources().getString(R.string.permission_type_storage),
                            activity.getResources().getString(R.string.permission_point_storage));
                    dialog.setOnClick(new DialogAllPermisiion.OnClick() {
                        @Override
                        public void onClose() {
                            dialog.dismiss();
                        }

                        @Override
                        public void onAgree() {

                            // Success stores true and proceeds; failure stores false, which sends
                            // every later showMethod call to the warning-only branch until
                            // isAllow() finds the permission granted.
                            PermissionUtil.requestEach(activity, new PermissionUtil.OnPermissionListener() {
                                @Override
                                public void onSucceed() {
                                    SharePManager.setIS_ALLOW_STORAGE(true);
                                    mClickListener.toControl();
                                }

                                @Override
                                public void onFailed(boolean quicklyDenied) {
                                    SharePManager.setIS_ALLOW_STORAGE(false);
                                    DialogSetConfirm dialog = new DialogSetConfirm(activity);
                                    dialog.showWarn(1);
                                    dialog.setOnClick(new DialogSetConfirm.OnClick() {
                                        @Override
                                        public void onToSet() {
                                        }
                                    });
                                }
                            }, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                        }
                    });
                } else {
                    mClickListener.toControl();
                }
            }
        }
    }

    /**
     * True only when WRITE_EXTERNAL_STORAGE, the permission showMethod requests, is granted.
     */
    private boolean isAllow() {
        return ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * 联系客服
     */

    public void showMethodKefu() {
        // The intro dialog is marked shown before it is displayed, so the next call takes the else
        // branch whatever the user picks; Close stores IS_ALLOW_KEFU false and Agree goes straight
        // to requestStorage.
        if (!SharePManager.getIS_SHOW_KEFU()) {
            SharePManager.setIS_SHOW_KEFU(true);
            DialogKefuPermisiion dialog = new DialogKefuPermisiion(activity);
            dialog.showPermissionDialog();
            dialog.setOnClick(new DialogKefuPermisiion.OnClick() {
                @Override
                public void onClose() {
                    SharePManager.setIS_ALLOW_KEFU(false);
                }

                @Override
                public void onAgree() {
                    requestStorage();
                }
            });
        } else {
            // A false IS_ALLOW_KEFU shows DialogKefuConfirm; choosing use stores true first, and a
            // later denial in requestStorage resets it to false, while cancel changes nothing.
            if (!SharePManager.getIS_ALLOW_KEFU()) {
                DialogKefuConfirm dialogKefuConfirm = new DialogKefuConfirm(activity);
                dialogKefuConfirm.showWarn();
                dialogKefuConfirm.setOnClick(new DialogKefuConfirm.OnClick() {
                    @Override
                    public void onToUse() {
                        SharePManager.setIS_ALLOW_KEFU(true);
                        requestStorage();
                    }

                    @Override
                    public void onToCancle() {
                    }
                });
            } else {
                // Allowed but READ_EXTERNAL_STORAGE missing: the generic storage explanation
                // precedes the request; when already granted, requestStorage just calls toControl.
                if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    DialogAllPermisiion dialog = new DialogAllPermisiion(activity);
                    dialog.showPermissionDialog(activity.getResources().getString(R.string.permission_type_storage),
                            activity.getResources().getString(R.string.permission_point_storage));
                    dialog.setOnClick(new DialogAllPermisiion.OnClick() {
                        @Override
                        public void onClose() {
                            dialog.dismiss();
                        }

                        @Override
                        public void onAgree() {

                            requestStorage();
                        }
                    });
                } else {
                    requestStorage();
                }
            }
        }
    }

    private void requestStorage() {

        // The permission is checked again here because the intro and confirm dialogs reach this
        // method without checking it; a denial stores false, sending the next showMethodKefu call
        // back to DialogKefuConfirm.
        if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            PermissionUtil.requestEach(activity, new PermissionUtil.OnPermissionListener() {
                @Override
                public void onSucceed() {
                    SharePManager.setIS_ALLOW_KEFU(true);
                    mClickListener.toControl();
                }

                @Override
                public void onFailed(boolean quicklyDenied) {
                    SharePManager.setIS_ALLOW_KEFU(false);
                    DialogSetConfirm dialog = new DialogSetConfirm(activity);
                    dialog.showWarn(1);
                    dialog.setOnClick(new DialogSetConfirm.OnClick() {
                        @Override
                        public void onToSet() {
                        }
                    });
                }
            }, Manifest.permission.READ_EXTERNAL_STORAGE);
        } else {
            // Already granted: the flag is still stored as true, matching the success path.
            SharePManager.setIS_ALLOW_KEFU(true);
            mClickListener.toControl();
        }
    }



    /**
     * Mirrors requestStorage for RECORD_AUDIO: success stores IS_ALLOW_KEFU true and calls
     * toControl, failure stores it false and shows DialogSetConfirm via showWarn(2); when already
     * granted it calls toControl without touching the flag.
     */
    private void requestAudio() {
        if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            PermissionUtil.requestEach(activity, new PermissionUtil.OnPermissionListener() {
                @Override
                public void onSucceed() {
                    SharePManager.setIS_ALLOW_KEFU(true);
                    mClickListener.toControl();
                }

                @Override
                public void onFailed(boolean quicklyDenied) {
                    SharePManager.setIS_ALLOW_KEFU(false);
                    DialogSetConfirm dialog = new DialogSetConfirm(activity);
                    dialog.showWarn(2);
                    dialog.setOnClick(new DialogSetConfirm.OnClick() {
                        @Override
                        public void onToSet() {
                        }
                    });
                }
            }, Manifest.permission.RECORD_AUDIO);
        } else {
            mClickListener.toControl();
        }
    }

}
