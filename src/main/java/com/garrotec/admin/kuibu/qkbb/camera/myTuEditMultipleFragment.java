/*
 * Replaces the cut action of the SDK multi-edit screen with a round trip through the app's crop
 * activity. It then reopens a new multi-edit component on the cropped image, using this same class
 * so the replaced action also applies there. When that component finishes, the GPS coordinates and
 * date kept by the application object are written into the saved image's EXIF. The image path is
 * then sent to the photo release screen and the edit activities are closed. The random file name,
 * the temp folder and request code 556 tie handleAction to onActivityResult.
 */
package com.garrotec.admin.kuibu.qkbb.camera;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.text.TextUtils;
import android.widget.Toast;

import com.garrotec.admin.kuibu.qkbb.activity.MyApplication;
import com.garrotec.admin.kuibu.qkbb.activity.ReleasePhoto;
import com.garrotec.admin.kuibu.qkbb.funcation.NewImageHelp;

import java.io.File;
import java.io.IOException;
import java.util.UUID;

import org.lasque.tusdk.TuSdkGeeV1;
import org.lasque.tusdk.core.TuSdkResult;
import org.lasque.tusdk.core.utils.TLog;
import org.lasque.tusdk.impl.activity.TuFragment;
import org.lasque.tusdk.impl.components.TuEditMultipleComponent;
import org.lasque.tusdk.impl.components.edit.TuEditMultipleFragment;
import org.lasque.tusdk.modules.components.TuSdkComponent;
import org.lasque.tusdk.modules.components.edit.TuEditActionType;
import org.xutils.common.util.LogUtil;

public class myTuEditMultipleFragment extends TuEditMultipleFragment {
    private String  imagePath;

    @Override
    protected void handleAction(TuEditActionType tuEditActionType) {
        // Without a delegate no action is handled, not even the built-in ones.
        if (getDelegate() == null)  return;
        Intent intent;
        if (tuEditActionType.equals(TuEditActionType.TypeCuter)) {
            Bitmap bitmap = getImage();
            // 在这里处理自定义的裁剪逻辑
            if (bitmap != null) {
                // The current image is saved under a random UUID name in the temphoto folder, and
                // that path is what the crop activity reads as "imagepath".
                imagePath = NewImageHelp.saveMyBitmap(bitmap, UUID.randomUUID().toString() + ".jpg", "temphoto");
                intent=new Intent(getActivity(),CuteActivity.class);
                intent.putExtra("imagepath",imagePath);
                startActivityForResult(intent,556);
            }
        } else {
            // Every action other than cut keeps the SDK's own behaviour.
            super.handleAction(tuEditActionType);
        }
    }



    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 556, the crop started above, is handled. A missing result Intent, as when
        // the crop activity closes without a result, does nothing.
        if(requestCode == 556){
            if(data != null){
                String stringExtra = data.getStringExtra("imagePath");
                Bitmap bitmap = BitmapFactory.decodeFile(stringExtra);
                if(bitmap == null){
                    Toast.makeText(getActivity(),"数据异常",Toast.LENGTH_SHORT).show();
                }else{
                    if(stringExtra!=null){
                        File file=new File(stringExtra);
                        String filename=file.getName();
                        // The decoded crop is saved again under its own file name in the temphoto
                        // folder, and the new path becomes the temp file of the next editor.
                        stringExtra = NewImageHelp.saveMyBitmap(bitmap, filename, "temphoto");
                        openEditMultiple(bitmap, stringExtra);
                    }
                }
            }
        }
    }


    /**
     * Builds a new multi-edit component on the image, with its temp file at imagePath. A null
     * image opens nothing.
     */
    private void openEditMultiple(final Bitmap image, String imagePath) {
        if (image == null) return;
        TuSdkComponent.TuSdkComponentDelegate componentDelegate =
                new TuSdkComponent.TuSdkComponentDelegate() {
                    @Override
                    public void onComponentFinished(TuSdkResult result, Error error, TuFragment lastFragment) {
                        TLog.d("onEditMultipleComponentReaded: %s | %s", result, error);
                        if (result == null || result.imageSqlInfo == null) {
                            Toast.makeText(myTuEditMultipleFragment.this.getActivity(),"路径为空",Toast.LENGTH_SHORT).show();
                            return;
                        }
                        MyApplication application = (MyApplication) myTuEditMultipleFragment.this.getActivity().getApplication();
                        String latitudeStr = application.getLatitudeStr();
                        float latitude = application.getLatitude();
                        String longitudeStr = application.getLongitudeStr();
                        float longitude = application.getLongitude();
                        String imageData = application.getImageData();
                        // GPS tags are written only when both coordinate strings are non-empty and
                        // both floats are non-zero. For example, a latitude of exactly 0 shows the
                        // "gis" toast and nothing is saved or sent on.
                        if (!TextUtils.isEmpty(latitudeStr) && latitude != 0 && !TextUtils.isEmpty(longitudeStr) && longitude != 0) {
                            if(result.imageSqlInfo.path==null){
                                Toast.makeText(myTuEditMultipleFragment.this.getActivity(),"路径为空",Toast.LENGTH_SHORT).show();
                            }else{
                                // 把位置和时间写入图片的 EXIF 信息
                                try {
                                    ExifInterface exifInterface = new ExifInterface(result.imageSqlInfo.path);
                                    exifInterface.setAttribute(ExifInterface.TAG_GPS_LATITUDE, latitudeStr);
                                    // The sign picks the reference, so -33.8 gives "S" and 33.8
                                    // gives "N". Zero cannot reach this line because of the check
                                    // above.
                                    exifInterface.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, latitude > 0 ? "N" : "S");
                                    exifInterface.setAttribute(ExifInterface.TAG_GPS_LONGITUDE, longitudeStr);
                                    exifInterface.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, longitude > 0 ? "E" : "W");
                                    if (imageData != null) {
                                        // The date tag is written only when the application object
                                        // holds a date string. Otherwise the image keeps any date
                                        // it had.
                                        exifInterface.setAttribute(ExifInterface.TAG_DATETIME,imageData);
                                    }
                                    exifInterface.saveAttributes();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                    Toast.makeText(myTuEditMultipleFragment.this.getActivity(), "地理位置信息写入失败", Toast.LENGTH_SHORT).show();
                                    // If the EXIF write fails, the saved image is deleted and the
                                    // method returns, so the release screen never gets an image
                                    // without its location.
                                    new File(result.imageSqlInfo.path).delete();
                                    return;
                                }
                                // The release screen starts from the last fragment's activity.
                                // That activity and this fragment's own activity are both
                                // finished, so the whole edit stack closes.
                                Intent intent=new Intent(lastFragment.getActivity(), ReleasePhoto.class);
                                intent.putExtra("imagePath",result.imageSqlInfo.path);
                                LogUtil.e(result.imageSqlInfo.path);
                                lastFragment.getActivity().startActivity(intent);
                                lastFragment.getActivity().finish();
                                myTuEditMultipleFragment.this.getActivity().finish();
                            }
                        } else {
                            Toast.makeText(application, "gis信息异常", Toast.LENGTH_SHORT).show();
                        }
                    }
                };

        TuEditMultipleComponent component = TuSdkGeeV1.editMultipleCommponent(getActivity(), componentDelegate);
// 自定义组件功能控制类
        component.componentOption().editMultipleOption().setComponentClazz(myTuEditMultipleFragment.class);
// 自定义保存路径
        String kbPath = "TemCamera";
        // Results are saved to an album named "TemCamera" and not to temp files, and temp files
        // are kept, so imageSqlInfo.path points at the album copy that gets the EXIF data.
        component.componentOption().editMultipleOption().setSaveToAlbum(true);
        component.componentOption().editMultipleOption().setSaveToAlbumName(kbPath);
        component.componentOption().editMultipleOption().setAutoRemoveTemp(false);
        component.componentOption().editMultipleOption().setSaveToTemp(false);
// 显示组件
        component.setImage(image)
                .setTempFilePath(new File(imagePath))
                .setAutoDismissWhenCompleted(true)
                .showComponent();

    }
}
