/*
 * Opens the SDK camera as a modal screen with filters, online filters, album poster and continuous
 * focus on, saving shots to a named album. This activity is the camera's delegate: after each
 * capture it dismisses the progress hub, restarts capture and shows the shot as the album poster
 * thumbnail. Album requests and component errors are received but not handled.
 */
package com.garrotec.admin.kuibu.qkbb.camera;

import android.app.Activity;
import android.os.Bundle;

import com.garrotec.admin.kuibu.R;

import org.lasque.tusdk.core.TuSdkResult;
import org.lasque.tusdk.core.utils.TLog;
import org.lasque.tusdk.core.utils.hardware.CameraHelper;
import org.lasque.tusdk.impl.activity.TuFragment;
import org.lasque.tusdk.impl.components.camera.TuCameraFragment;
import org.lasque.tusdk.impl.components.camera.TuCameraOption;
import org.lasque.tusdk.modules.components.TuSdkHelperComponent;

public class TuCameraActivity extends Activity implements TuCameraFragment.TuCameraFragmentDelegate{
    TuCameraFragment fragment;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tu_camera);

        // When the helper reports no camera support, setup stops here and no camera is shown.
        if (CameraHelper.showAlertIfNotSupportCamera(this)) return;

        // 初始化组件控制器
        TuCameraOption option = new TuCameraOption();

        // 是否启用滤镜功能
        option.setEnableFilters(true);

        // 是否显示系统滤镜组
        option.setShowFilterDefault(true);

        // 是否保存最后一次使用的滤镜
        option.setSaveLastFilter(true);

        // 是否显示拍摄模块相册入口
        option.setDisplayAlbumPoster(true);

        // 是否允许在用户返回时，不释放相机组件资源方便立即使用 (默认情况下用户将继续使用组件，需要手动调用 releaseCamera()。release()后不可继续使用)
        option.setAutoReleaseAfterCaptured(false);

        // 是否启用在线滤镜缓存功能
        option.setEnableOnlineFilter(true);

        // 设置拍照完成后保存的相册名称
        option.setSaveToAlbumName("keeboo_photo");

        // 设置允许持续聚焦
        option.setDisableContinueFoucs(false);

        // 获取TuFragment对象
        fragment = option.fragment();
        // 设置回调代理
        fragment.setDelegate(this);

        // The camera fragment is only configured up to this point. It appears once the helper
        // presents it as a modal navigation activity.
        TuSdkHelperComponent componentHelper = new TuSdkHelperComponent(this);

        // 打开摄像头
        componentHelper.presentModalNavigationActivity(fragment, true);
    }

    @Override
    public void onTuCameraFragmentCaptured(TuCameraFragment tuCameraFragment, TuSdkResult tuSdkResult) {
        // The hub is dismissed first so the capture spinner does not stay over the restarted
        // preview.
        tuCameraFragment.hubDismissRightNow();
        // 继续拍摄 (releaseCamera()为释放相机资源，如果需要立即启用，可以调用 startCameraCapture() 方法)
        tuCameraFragment.getCamera().startCameraCapture();
        TLog.d("onTuCameraFragmentCaptured: %s", tuSdkResult);

        // 用拍摄结果更新相册入口的预览小图
        if(tuSdkResult != null){
            tuCameraFragment.getAlbumPosterView().setImageBitmap(tuSdkResult.image);
        }
    }

    @Override
    public boolean onTuCameraFragmentCapturedAsync(TuCameraFragment tuCameraFragment, TuSdkResult tuSdkResult) {
        // Returns false for every capture, whatever the result.
        return false;
    }

    /**
     * An album request from the camera does nothing.
     */
    @Override
    public void onTuAlbumDemand(TuCameraFragment tuCameraFragment) {

    }

    /**
     * Component errors are not reported anywhere.
     */
    @Override
    public void onComponentError(TuFragment tuFragment, TuSdkResult tuSdkResult, Error error) {

    }
}
