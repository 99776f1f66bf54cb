/*
 * Screen where the user edits an HTML text-and-image description in a rich text editor and sends
 * the result back to the caller. It starts from the "html" intent extra and wires toolbar buttons
 * to editor commands. Inserting an image runs through a permission request, then onActivityResult,
 * then an upload through OSSUtils, then an img tag added to the editor. initData first fetches the
 * upload configuration that OSSUtils holds. A soft keyboard listener resizes the container to fit
 * above the keyboard, and the save text returns the HTML with result code 29.
 */
package cn.selbelor.hongtaiyang.technician.activity.service;

import android.Manifest;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import cn.selbelor.hongtaiyang.technician.R;
import cn.selbelor.hongtaiyang.technician.application.MyApplication;
import cn.selbelor.hongtaiyang.technician.domain.GoodsItem;
import cn.selbelor.hongtaiyang.technician.domain.OssConfigBean;
import cn.selbelor.hongtaiyang.technician.framework.BaseActivity;
import cn.selbelor.hongtaiyang.technician.net.Api;
import cn.selbelor.hongtaiyang.technician.nohttp.CallServer;
import cn.selbelor.hongtaiyang.technician.nohttp.HttpListener;
import cn.selbelor.hongtaiyang.technician.utils.AtyUtils;
import cn.selbelor.hongtaiyang.technician.utils.MyUtils;
import cn.selbelor.hongtaiyang.technician.utils.SoftKeyBoardListener;
import cn.selbelor.hongtaiyang.technician.utils.WUtils;
import cn.selbelor.hongtaiyang.technician.utils.ossutils.OSSUtils;
import cn.selbelor.hongtaiyang.technician.utils.ossutils.OssImgResultBean;
import cn.selbelor.hongtaiyang.technician.utils.ossutils.OssResultCallback;

import com.google.gson.Gson;
import com.gyf.immersionbar.ImmersionBar;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.entity.LocalMedia;
import com.permissionx.guolindev.PermissionX;
import com.permissionx.guolindev.callback.RequestCallback;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.Response;

import java.util.ArrayList;
import java.util.List;

import jp.wasabeef.richeditor.RichEditor;

/**
 * 修改轮播图说明
 */

public class EditScrollAdDescription extends BaseActivity implements View.OnClickListener {

    /**
     * The editor whose HTML is both the starting content and the saved result.
     */
    private RichEditor mEditor;
    private TextView tv_bold, tv_normal;
    /**
     * Shared by tv_normal, tv_bold and action_bold; each of them flips it together with the
     * editor's bold toggle.
     */
    private boolean isBold;
    private GoodsItem goodsItem;

    /**
     * Looked up in initViews; nothing in this class reads it after that.
     */
    public LinearLayout llInsertImage;

    @Override
    public void onCreateThisActivity() {
        // The layout must be set before any findViewById here or in initViews.
        setContentView(R.layout.activity_edit_scroll_ad_description);
        setTitlePadding();
        setTitleText("图文介绍");
        //设置右边点击按钮
        TextView tvRightText = findViewById(R.id.tv_righttext);
        tvRightText.setVisibility(View.VISIBLE);
        tvRightText.setTextColor(ContextCompat.getColor(mActivity, R.color.black));
        tvRightText.setText("保存");
        // Only this save text uses the activity itself as its listener, so onClick at the end of
        // the class handles the save and nothing else.
        tvRightText.setOnClickListener(this);

        // Each keyboard change refits rlContainer to the visible area and records softShow, which
        // the keyboard toggle button reads.
        SoftKeyBoardListener.setListener(this, new SoftKeyBoardListener.OnSoftKeyBoardChangeListener() {
            @Override
            public void keyBoardShow(int keyHight) {
                //打开软键盘
                softShow = true;

                ViewGroup.LayoutParams layoutParams = rlContainer.getLayoutParams();
                layoutParams.width = WUtils.getScreenWidth();
                // Height is screen minus keyboard minus status bar minus a 10 dp margin. For
                // example, with a 2000 px screen, an 800 px keyboard, a 60 px status bar and 10 dp
                // at 30 px, it is 2000 - 800 - 60 - 30 = 1110 px.
                layoutParams.height = WUtils.getScreenHeightPx() - keyHight - ImmersionBar.getStatusBarHeight(EditScrollAdDescription.this) - WUtils.dp2px(10);

                rlContainer.setLayoutParams(layoutParams);
            }

            @Override
            public void keyBoardHide(int keyHight) {
                //关闭软键盘
                softShow = false;
                ViewGroup.LayoutParams layoutParams = rlContainer.getLayoutParams();
                layoutParams.width = WUtils.getScreenWidth();
                // With the keyboard hidden the same sum is used without the keyboard term, so the
                // example above gives 1910 px.
                layoutParams.height = WUtils.getScreenHeightPx()-ImmersionBar.getStatusBarHeight(EditScrollAdDescription.this) - WUtils.dp2px(10 );
                rlContainer.setLayoutParams(layoutParams);

            }
        });
    }

    /**
     * True while the soft keyboard is open. Set only by the keyboard listener, so it starts false
     * until the first show event.
     */
    private boolean softShow;
    /**
     * Resized by the keyboard listener; it must be found in initViews before the listener first
     * fires.
     */
    public RelativeLayout rlContainer;

    /**
     * Gives the selected button of the bold/normal pair the accent background and white text, and
     * the other a white background with dark gray text. It reads isBold, so callers change the
     * flag first.
     */
    private void setTextColor() {
        if (isBold) {
            tv_normal.setBackgroundColor(Color.WHITE);
            tv_normal.setTextColor(Color.parseColor("#333333"));
            tv_bold.setTextColor(Color.WHITE);
            tv_bold.setBackgroundColor(ContextCompat.getColor(mActivity, R.color.colorAccent));
        } else {
            tv_bold.setBackgroundColor(Color.WHITE);
            tv_bold.setTextColor(Color.parseColor("#333333"));
            tv_normal.setTextColor(Color.WHITE);
            tv_normal.setBackgroundColor(ContextCompat.getColor(mActivity, R.color.colorAccent));
        }
    }

    public RelativeLayout rlTitle;

    @Override
    public void initViews() {
        rlContainer = findViewById(R.id.rl_container);
        llInsertImage = findViewById(R.id.ll_insert_image);

        rlTitle = findViewById(R.id.rl_title).findViewById(R.id.rl_title);
        tv_normal = findViewById(R.id.tv_normal);
        tv_bold = findViewById(R.id.tv_bold);

        // Content passed in by the caller; null or empty leaves the editor blank with its
        // placeholder.
        String htmlStr = getIntent().getStringExtra("html");
        mEditor = findViewById(R.id.editor);
        // Editor height is the window height less 133 dp, taken once here; the keyboard listener
        // resizes rlContainer, not the editor.
        mEditor.setEditorHeight(MyUtils.getWindowHeight(mActivity) - MyUtils.dip2px(mActivity, 133));
        mEditor.setEditorFontSize(20);
        mEditor.setEditorFontColor(Color.BLACK);
        mEditor.setPadding(10, 10, 10, 10);
        mEditor.setPlaceholder("请编辑图文信息...");
        if (!TextUtils.isEmpty(htmlStr)) {
            mEditor.setHtml(htmlStr);
        }
        mEditor.requestFocus();
        // After requestFocus, a tap is posted on the editor 800 ms later at x 100 and y 200 dp
        // through the shared application handler.
        MyApplication.handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                MyUtils.simulateClick(mEditor, 100f, MyUtils.dip2px(mActivity, 200));
            }
        }, 800);

        tv_normal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Works as a one-way select. setBold toggles bold in the editor, so it is called
                // only when the flag actually changes, which keeps the flag and the editor state
                // matched.
                if (!isBold) return;
                isBold = false;
                mEditor.setBold();
                setTextColor();
            }
        });
        tv_bold.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same guard as tv_normal: a second tap on an already selected bold button does
                // nothing.
                if (isBold) return;
                isBold = true;
                mEditor.setBold();
                setTextColor();
            }
        });

        findViewById(R.id.action_undo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mEditor.undo();
            }
        });

        findViewById(R.id.action_redo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mEditor.redo();
            }
        });

        final View action_bold = findViewById(R.id.action_bold);
        action_bold.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mEditor.setBold();
                // Flips the same isBold that tv_normal and tv_bold use. This button shows the
                // state as red for on and black for off instead of through setTextColor.
                isBold = !isBold;
                if (isBold) {
                    action_bold.setBackgroundColor(Color.parseColor("#ff0000"));
                } else {
                    action_bold.setBackgroundColor(Color.parseColor("#000000"));
                }
            }
        });

        final View action_italic = findViewById(R.id.action_italic);
        action_italic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mEditor.setItalic();
                // Each toggle button below keeps its own flag in step with the editor's toggle
                // command. Its background is red after an odd number of taps and black after an
                // even number.
                isItalic = !isItalic;
                if (isItalic) {
                    action_italic.setBackgroundColor(Color.parseColor("#ff0000"));
                } else {
                    action_italic.setBackgroundColor(Color.parseColor("#000000"));
                }
            }
        });

        final View action_subscript = findViewById(R.id.action_subscript);
        action_subscript.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mEditor.setSubscript();
                isSubscript = !isSubscript;
                if (isSubscript) {
                    action_subscript.setBackgroundColor(Color.parseColor("#ff0000"));
                } else {
                    action_subscript.setBackgroundColor(Color.parseColor("#000000"));
                }
            }
        });

        final View action_superscript = findViewById(R.id.action_superscript);
        findViewById(R.id.action_superscript).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mEditor.setSuperscript();
                isSuperscript = !isSuperscript;
                if (isSuperscript) {
                    action_superscript.setBackgroundColor(Color.parseColor("#ff0000"));
                } else {
                    action_superscript.setBackgroundColor(Color.parseColor("#000000"));
                }
            }
        });

        final View action_strikethrough = findViewById(R.id.action_strikethrough);
        action_strikethrough.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mEditor.setStrikeThrough();
                isStrikethrough = !isStrikethrough;
                if (isStrikethrough) {
                    action_strikethrough.setBackgroundColor(Color.parseColor("#ff0000"));
                } else {
                    action_strikethrough.setBackgroundColor(Color.parseColor("#000000"));
                }
            }
        });

        final View action_underline = findViewById(R.id.action_underline);
        action_underline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mEditor.setUnderline();
                isUnderline = !isUnderline;
                if (isUnderline) {
                    action_underline.setBackgroundColor(Color.parseColor("#ff0000"));
                } else {
                    action_underline.setBackgroundColor(Color.parseColor("#000000"));
                }
            }
        });

        action_heading1 = findViewById(R.id.action_heading1);
        action_heading1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mEditor.setHeading(1);
                // Each heading button calls setHeading with its level and then highlights only
                // itself through selectSize.
                selectSize(1);
            }
        });

        action_heading2 = findViewById(R.id.action_heading2);
        action_heading2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mEditor.setHeading(2);
                selectSize(2);
            }
        });

        action_heading3 = findViewById(R.id.action_heading3);
        action_heading3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mEditor.setHeading(3);
                selectSize(3);
            }
        });

        action_heading4 = findViewById(R.id.action_heading4);
        action_heading4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mEditor.setHeading(4);
                selectSize(4);
            }
        });

        action_heading5 = findViewById(R.id.action_heading5);
        action_heading5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mEditor.setHeading(5);
                selectSize(5);
            }
        });

        action_heading6 = findViewById(R.id.action_heading6);
        action_heading6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mEditor.setHeading(6);
                selectSize(6);
            }
        });

        final View action_txt_color = findViewById(R.id.action_txt_color);
        action_txt_color.setOnClickListener(new View.OnClickListener() {
            // Kept per listener instance, so the state lasts only as long as this button's
            // listener.
            private boolean isChanged;

            @Override
            public void onClick(View v) {
                // The color is chosen before flipping: the first tap applies red and sets
                // isChanged true; the second applies black and sets it false.
                mEditor.setTextColor(isChanged ? Color.BLACK : Color.RED);
                isChanged = !isChanged;
                if (isChanged) {
                    action_txt_color.setBackgroundColor(Color.parseColor("#ff0000"));
                } else {
                    action_txt_color.setBackgroundColor(Color.parseColor("#000000"));
                }
            }
        });

        final View action_bg_color = findViewById(R.id.action_bg_color);
        action_bg_color.setOnClickListener(new View.OnClickListener() {
            private boolean isChangeBg;

            @Override
            public void onClick(View v) {
                // Same pattern as the text color: the first tap gives a yellow text background,
                // the next one a transparent one.
                mEditor.setTextBackgroundColor(isChangeBg ? Color.TRANSPARENT : Color.YELLOW);
                isChangeBg = !isChangeBg;
                if (isChangeBg) {
                    action_bg_color.setBackgroundColor(Color.parseColor("#ff0000"));
                } else {
                    action_bg_color.setBackgroundColor(Color.parseColor("#000000"));
                }
            }
        });

        findViewById(R.id.action_indent).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mEditor.setIndent();
            }
        });

        findViewById(R.id.action_outdent).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mEditor.setOutdent();
            }
        });

        findViewById(R.id.action_align_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mEditor.setAlignLeft();
            }
        });

        findViewById(R.id.action_align_center).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mEditor.setAlignCenter();
            }
        });

        findViewById(R.id.action_align_right).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mEditor.setAlignRight();
            }
        });

        findViewById(R.id.action_blockquote).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mEditor.setBlockquote();
            }
        });

        findViewById(R.id.action_insert_bullets).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mEditor.setBullets();
            }
        });

        findViewById(R.id.action_insert_numbers).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mEditor.setNumbers();
            }
        });

        findViewById(R.id.iv_insert_image).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectPic();
            }
        });


        // Opens or closes the keyboard based on softShow, so the button acts as a toggle that
        // follows the listener's last report.
        findViewById(R.id.iv_keyboard).setOnClickListener(v -> {
            if (softShow) {
                //关闭软键盘
                AtyUtils.closeSoftInput(this);
            } else {
                //打开软键盘
                AtyUtils.showSoftInput(this);
            }
        });

        findViewById(R.id.action_insert_link).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mEditor.insertLink("https://github.com/wasabeef", "wasabeef");
            }
        });

        findViewById(R.id.action_insert_checkbox).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mEditor.insertTodo();
            }
        });

    }

    /**
     * Kept as fields because selectSize must recolor all six heading buttons after any one is
     * tapped.
     */
    private View action_heading1, action_heading2, action_heading3, action_heading4, action_heading5, action_heading6;
    /**
     * Toggle states for the italic, underline, subscript, strikethrough and superscript buttons,
     * all false at start.
     */
    private boolean isItalic, isUnderline, isSubscript, isStrikethrough, isSuperscript;

    //选中大等的标题
    private void selectSize(int index) {
        // Only the button whose level equals index turns red and the rest turn black. An index
        // outside 1 to 6 turns all six black.
        action_heading1.setBackgroundColor(Color.parseColor(index == 1 ? "#ff0000" : "#000000"));
        action_heading2.setBackgroundColor(Color.parseColor(index == 2 ? "#ff0000" : "#000000"));
        action_heading3.setBackgroundColor(Color.parseColor(index == 3 ? "#ff0000" : "#000000"));
        action_heading4.setBackgroundColor(Color.parseColor(index == 4 ? "#ff0000" : "#000000"));
        action_heading5.setBackgroundColor(Color.parseColor(index == 5 ? "#ff0000" : "#000000"));
        action_heading6.setBackgroundColor(Color.parseColor(index == 6 ? "#ff0000" : "#000000"));
    }

    //选择图片
    private void selectPic() {
        // Closes the keyboard before permission and picker screens open over the editor.
        AtyUtils.closeSoftInput(mActivity);
        selectImage();
    }

    public void selectImage() {
        // Camera and both storage permissions are requested together. Only when all of them are
        // granted does selectOnePic run; any denial shows a prompt instead.
        List<String> mPermissionList = new ArrayList<>();
        mPermissionList.add(Manifest.permission.CAMERA);
        mPermissionList.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        mPermissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        PermissionX.init(this)
                .permissions(mPermissionList)
                .request(new RequestCallback() {
                    @Override
                    public void onResult(boolean allGranted, List<String> grantedList, List<String> deniedList) {
                        if (allGranted) {
                            selectOnePic();
                        } else {
                            showMessage("请授予相机和相册权限");
                        }
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or empty result changes nothing. Both checks run before either request code
        // is looked at.
        if (data == null) return;
        if (resultCode != RESULT_OK) {
            return;
        }

        try {
            // Gallery and camera results are handled the same way: take the first media item and
            // upload it.
            if (requestCode == PictureConfig.CHOOSE_REQUEST) {
                List<LocalMedia> list = PictureSelector.obtainMultipleResult(data);
                LocalMedia localMedia = list.get(0);
                String path = localMedia.getRealPath();
                // getRealPath can be empty for some media, so getPath of the same item is used as
                // the fallback.
                if (TextUtils.isEmpty(path)) {
                    path = list.get(0).getPath();
                }
                uploadImage(path);
            }
            if (requestCode == PictureConfig.REQUEST_CAMERA) {
                List<LocalMedia> list = PictureSelector.obtainMultipleResult(data);
                LocalMedia localMedia = list.get(0);
                String path = localMedia.getRealPath();
                if (TextUtils.isEmpty(path)) {
                    path = list.get(0).getPath();
                }
                uploadImage(path);
            }

        } catch (Exception e) {
            // Any failure here, such as get(0) on an empty list, is shown to the user instead of
            // crashing the screen.
            showMessage(e.getLocalizedMessage());
        }
    }

    /**
     * Called from initData. Its result is stored in OSSUtils, the same helper uploadImage calls,
     * so it has to finish before an upload runs.
     */
    private void getOssConfig() {
        Request<String> request = NoHttp.createStringRequest(Api.getOssConfig, RequestMethod.GET);
        CallServer.getRequestInstance().add(mActivity, request, new HttpListener() {
            @Override
            public void onSucceed(int what, String json) {
                MyUtils.log("hong_tai_yang" + "获取OSS配置" + json);
                Gson gson = new Gson();
                OssConfigBean bean = gson.fromJson(json, OssConfigBean.class);
                // Stores the parsed bean in OSSUtils' companion object, where it persists beyond
                // this activity.
                OSSUtils.Companion.setMBean(bean);
            }

            @Override
            public void onFailed(int what, Response response) {

                // On failure the configuration is left as it was and only a network error toast is
                // shown.
                MyUtils.log("失败 返回的:" + response.responseCode() + "\n数据：：" + response.getException().toString());
                MyUtils.showToast(mActivity, "网络访问失败，请检查网络/NETWORK ERROR. ");
            }
        }, false);
    }

    /**
     * Uploads asynchronously; the editor changes only when the callback reports success, and a
     * failure inserts nothing and shows nothing.
     */
    private void uploadImage(String imgPath) {
        MyUtils.log("上传图片uploadImage--path=" + imgPath);
        OSSUtils.Companion.asyncUpLoad(mActivity, imgPath, new OssResultCallback() {
            @Override
            public void OnOssResultListener(boolean b, OssImgResultBean resultBean) {
                if (b) {
                    // The alt text ends with a quote and a style attribute, so the generated img
                    // tag gets max-width 100% with auto width and height and fits the editor
                    // width.
                    mEditor.insertImage(resultBean.getServerPath(), "d\" style=\"max-width: 100%; width:auto; height:auto");

                }
            }
        });
    }

    @Override
    public void initData() {
        // Fetching the upload configuration is the only data loading here; the starting HTML comes
        // from the intent in initViews.
        getOssConfig();
    }

    /**
     * Handles only the save text. It returns the current HTML and closes the screen.
     */
    @Override
    public void onClick(View v) {
        AtyUtils.closeSoftInput(mActivity);
        String html = mEditor.getHtml();
        // An empty editor keeps the screen open with a prompt instead of returning empty content.
        if (TextUtils.isEmpty(html)) {
            MyUtils.showToast(mActivity, "请编辑图文详情");
            return;
        }
        // The caller gets result code 29 with the HTML under the same "html" key that initViews
        // reads, so the content can round-trip through this screen.
        setResult(29, new Intent().putExtra("html", html));
        finish();

    }
}
