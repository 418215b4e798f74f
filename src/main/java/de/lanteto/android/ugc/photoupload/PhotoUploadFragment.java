package de.lanteto.android.ugc.photoupload;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.BaseFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import de.lanteto.android.R;
import de.lanteto.android.app.LantetoApplication;
import de.lanteto.android.data.searchresult.SearchResultItemEntry;
import de.lanteto.android.net.photoupload.PhotoUploadQuery;
import de.lanteto.android.net.photoupload.PhotoUploadQueryConfiguration;
import de.lanteto.android.permissions.Permissions;
import de.lanteto.android.userauthentication.LantetoUser;
import de.lanteto.android.userauthentication.UserAuthenticationDialogFragment;
import de.lanteto.android.userauthentication.UserAuthenticationFragment;
import de.lanteto.android.utils.DeviceUtils;
import de.lanteto.android.utils.DialogUtils;
import de.lanteto.android.utils.LogWrapper;

import java.util.ArrayList;
import java.util.List;

/**
 * This fragment is used to handle the image upload functionality for user generated content.
 * Through this fragment users can take new photos or choose from their existing device pictures and add them for upload.
 */
public class PhotoUploadFragment extends BaseFragment implements PhotoUploadQuery.OnPhotoUploadQueryFinishedListener, DialogInterface.OnCancelListener{

    /**
     * Identifies the chooser result in onActivityResult.
     */
    private final int REQUEST_CODE_PICK_IMAGE = 4711;
    private GridView mImageGridView;
    private TextView mErrorTextView;

    private static final String INSTANCE_BUNDLE_KEY_VISIBLE_FRAGMENT_ID = "INSTANCE_BUNDLE_KEY_VISIBLE_FRAGMENT_ID";
    private static final String ARRAY_LIST_OF_UPLOAD_IMAGES_BUNDLE_KEY = "ARRAY_LIST_OF_UPLOAD_IMAGES_BUNDLE_KEY";
    private static final String PHOTO_URI_BUNDLE_KEY = "PHOTO_URI_BUNDLE_KEY";

    /*
     * A photo taken via the camera is written to this URI, which is created in promptAppsForPickingImagesSelectionDialog()
     * and consumed in onActivityResult(). It is kept in the instance state so it survives a recreation of the fragment.
     */
    private Uri mPhotoUri;

    /*
     * Broadcast action that informs this fragment about the user's login status. After a successful login
     * the images are sent again.
     */
    public static final String ACTION_USER_LOGIN_STATUS = "PhotoUploadFragment.ACTION_USER_LOGIN_STATUS";
    public static final String INTENT_PARAM_LOGIN_FAILED = "PhotoUploadFragment.INTENT_PARAM_LOGIN_FAILED";
    public static final String INTENT_PARAM_LOGIN_SUCCESSFUL = "PhotoUploadFragment.INTENT_PARAM_LOGIN_SUCCESSFUL";
    public static final String INTENT_PARAM_REGISTRATION_STATUS_PENDING = "PhotoUploadFragment.INTENT_PARAM_REGISTRATION_STATUS_PENDING";
    private BroadcastReceiver mUserRegistrationStatusChangedBroadcastReceiver;

    private Uri mUriOfCurrentImage;
    /**
     * Non-null only from restore until the images are imported into the adapter.
     */
    private ArrayList<UploadImage> mUploadImagesRestoredFromInstanceState;

    private Button mSendImagesButton;

    private BroadcastReceiver mDeleteImageBroadcastReceiver;
    public static final String DELETE_IMAGE_BROADCAST_ACTION = "PhotoUploadFragment.DELETE_IMAGE_BROADCAST_ACTION";
    public static final String DELETE_IMAGE_UPLOAD_IMAGE_INTENT_PARAM = "PhotoUploadFragment.DELETE_IMAGE_UPLOAD_IMAGE_INTENT_PARAM";

    private BroadcastReceiver mNotifyCaptionHasChangedBroadcastReceiver;
    public static final String NOTIFY_CAPTION_HAS_CHANGED_BROADCAST_ACTION = "PhotoUploadFragment.NOTIFY_CAPTION_HAS_CHANGED_BROADCAST_ACTION";
    public static final String UPLOAD_IMAGE_INTENT_PARAM = "PhotoUploadFragment.UPLOAD_IMAGE_INTENT_PARAM";

    private PhotoUploadQuery mPhotoUploadQuery;
    private ProgressDialog mProgressDialog;
    /**
     * Holds one query per grid image and is rebuilt on every sendImages call.
     */
    private ArrayList<PhotoUploadQuery> mPhotoUploadQueryQueue = new ArrayList<PhotoUploadQuery>();
    private int mPhotoUploadQueryQueueCurrentQueryIndex;
    //stores if an error occured while uploading the images. If an error occures the queue just goes to the next query. This shows us later if we should display a error message or thank you message
    private boolean mErrorOccuredWhileUploadingImages = false;

    private static final int USER_INVALID_SESSION_KEY_ERROR_CODE = 40115;

    private static final String SEARCH_RESULT_ITEM_ENTRY_INTENT_PARAM = "PhotoUploadFragment.SEARCH_RESULT_ITEM_ENTRY_INTENT_PARAM";
    private SearchResultItemEntry mSearchResultItemEntry;

    protected void restoreInstanceState(Bundle savedInstanceState){
        if(savedInstanceState != null) {
            mUploadImagesRestoredFromInstanceState = savedInstanceState.getParcelableArrayList(ARRAY_LIST_OF_UPLOAD_IMAGES_BUNDLE_KEY);
            mPhotoUri = savedInstanceState.getParcelable(PHOTO_URI_BUNDLE_KEY);
            // The fragment list can hold null entries, hence the null check below.
            List<Fragment> fragments = getFragmentManager().getFragments();
            // If no key was saved, the default -1 is compared instead, so every fragment in the
            // container whose id is not -1 is hidden.
            long visibleFragmentId = savedInstanceState.getLong(INSTANCE_BUNDLE_KEY_VISIBLE_FRAGMENT_ID, -1);
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            for (Fragment fragment : fragments) {
                // Every non-null fragment of the manager is cast to BaseFragment. Only fragments
                // in this container whose id differs from the saved visible id are hidden.
                if (fragment != null && ((BaseFragment) fragment).getContainerId() == getContainerId()
                        && ((BaseFragment) fragment).getFragmentId() != visibleFragmentId) {
                    transaction.hide(fragment);
                }
            }
            transaction.commit();
        }
    }

    public static PhotoUploadFragment newInstance(SearchResultItemEntry searchResultItemEntry){
        PhotoUploadFragment f = new PhotoUploadFragment();
        Bundle b = new Bundle();
        b.putParcelable(SEARCH_RESULT_ITEM_ENTRY_INTENT_PARAM, searchResultItemEntry);
        f.setArguments(b);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle b = getArguments();
        // Arguments are expected to be set, so the fragment must be created through newInstance.
        mSearchResultItemEntry = b.getParcelable(SEARCH_RESULT_ITEM_ENTRY_INTENT_PARAM);
        //Register a broadcast receiver for listing for deleted images intents
        registerDeleteImageBroadcastReceiver();
        registerNotifyCaptionHasChangedBroadcastReceiver();
        registerUserRegistrationStatusChangedBroadcastReceiver();
    }

    @Override
    public String getTitle() {
        return LantetoApplication.getComponent().context().getApplicationContext().getString(R.string.photo_upload_fragment_title);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.photo_upload_fragment, null);
        mImageGridView = (GridView) contentView.findViewById(R.id.photo_upload_fragment_image_grid_view);
        mErrorTextView = (TextView) contentView.findViewById(R.id.photo_upload_fragment_error_message_text_view);

        // The options menu is only used outside a root dialog fragment. Inside one, the dialog's
        // right button calls sendImages instead.
        if (!getHasDialogFragmentAsRoot()) {
            setHasOptionsMenu(true);
        }

        return contentView;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getHasDialogFragmentAsRoot()) {
            setRootDialogFragmentRightButtonLabel(getString(R.string.photo_upload_dialog_fragment_right_button_label));
        }

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // The shared right button label is set again whenever this fragment is shown, not only in
        // onResume.
        if (!hidden && getHasDialogFragmentAsRoot()) {
            setRootDialogFragmentRightButtonLabel(getString(R.string.photo_upload_dialog_fragment_right_button_label));
        }
        super.onHiddenChanged(hidden);
    }

    @Override
    public void onRootDialogFragmentRightButtonClicked() {
        sendImages();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.photo_upload_fragment_actions, menu);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        restoreInstanceState(savedInstanceState);

        // Only tablets get three columns; otherwise the count from the layout stays.
        if(DeviceUtils.useTabletLayout()){
            //in tablet mode, set 3 grid layout columns
            mImageGridView.setNumColumns(3);
        }

        // The adapter is attached before the layout listener so the restored images have an
        // adapter to go into.
        new PhotoUploadFragmentGridViewAdapter(getWeakReferenceForActivity()).attachTo(mImageGridView);
        //The image grid view is now set up with the attached GridViewAdapter. Now we can finally add the image files
        //from mUploadImagesRestoredFromInstanceState into the adapter.
        ViewTreeObserver vto = mImageGridView.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Global layout can fire before the grid has a size. The import waits for a width
                // above 0 and then removes the listener, so it runs only once.
                if (mImageGridView.getWidth() > 0) {

                    //In case there exist images from onSavedInstanceCall restore them. This is the case for example when getting the photo
                    //from the camera
                    if (mUploadImagesRestoredFromInstanceState != null) {
                        checkImagesAndImport(mUploadImagesRestoredFromInstanceState);

                        // Clearing the list prevents a second import and tells onSaveInstanceState
                        // that the adapter now holds these images.
                        mUploadImagesRestoredFromInstanceState = null;
                    }
                    // removeOnGlobalLayoutListener exists only from API 16, so older versions use
                    // the older name.
                    if (Build.VERSION.SDK_INT < 16) {
                        mImageGridView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    } else {
                        mImageGridView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }

                }
            }
        });

        mImageGridView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Grid items are either the add-image tile or an image tile; clicks on anything
                // else do nothing.
                PhotoUploadFragmentGridViewItemAbstract clickedIcon = (PhotoUploadFragmentGridViewItemAbstract) parent.getAdapter().getItem(position);

                if (clickedIcon instanceof PhotoUploadFragmentGridViewItemAddImage) {
                    requestCameraPermissionAndPromtAppsForPickingImagesSelectionDialog();
                }
                else if(clickedIcon instanceof PhotoUploadFragmentGridViewItemImage){
                    addFragmentToCurrentFragmentContainer(PhotoUploadAddCaptionFragment.newInstance(((PhotoUploadFragmentGridViewItemImage) clickedIcon).getUploadImage()));
                }
            }
        });
        // The picker opens on its own only on first creation, not after a recreation.
        if(savedInstanceState == null){
            requestCameraPermissionAndPromtAppsForPickingImagesSelectionDialog();
        }
    }

    /**
     * this is called when one of the action buttons in the actionbar is called.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        if (item.getItemId() == R.id.photo_upload_fragment_upload_button) {
            sendImages();
            handled = true;
        }
        return handled;
    }

    @Override
    public void onDestroy() {
        unregisterDeleteImageBroadcastReceiver();
        unregisterNotifyCaptionHasChangedBroadcastReceiver();;
        unregisterUserRegistrationStatusChangedBroadcastReceiver();
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        //get the current images from the adapter grid and store them into the bundle
        ArrayList<UploadImage> uploadImages = ((PhotoUploadFragmentGridViewAdapter)mImageGridView.getAdapter()).getImagesForUpload();
        //the restored images may not have been imported into the adapter yet, so keep them if the adapter holds no images
        if(((uploadImages == null) || (uploadImages.size() == 0)) && (mUploadImagesRestoredFromInstanceState != null)){
            uploadImages = mUploadImagesRestoredFromInstanceState;
        }
        outState.putParcelableArrayList(ARRAY_LIST_OF_UPLOAD_IMAGES_BUNDLE_KEY, uploadImages);
        outState.putParcelable(PHOTO_URI_BUNDLE_KEY, mPhotoUri);

        //storing the visible fragment id in Bundle to re-show this one after rotation
        final List<Fragment> fragments = getFragmentManager().getFragments();
        long visibleFragmentId = -1;
        for (Fragment fragment : fragments) {
            // Only the first visible fragment in this container is recorded.
            if (fragment != null && fragment.isVisible() && ((BaseFragment) fragment).getContainerId() == getContainerId()) {
                visibleFragmentId = ((BaseFragment) fragment).getFragmentId();
                break;
            }
        }
        // -1 means no visible fragment was found in this container, and the key is then left out
        // of the bundle.
        if (visibleFragmentId != -1) {
            outState.putLong(INSTANCE_BUNDLE_KEY_VISIBLE_FRAGMENT_ID, visibleFragmentId);
        }

        super.onSaveInstanceState(outState);
    }


    private void requestCameraPermissionAndPromtAppsForPickingImagesSelectionDialog(){
        // Without any app that handles ACTION_IMAGE_CAPTURE, no permission is requested and only
        // the pickers are offered.
        if (checkDeviceHasCamera()) {
            //app must be allowed to use a camera for taking new photos, in order to enable the option for taking new photos
            if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED &&
                    ContextCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                promptAppsForPickingImagesSelectionDialog(true);
            }
            else{
                if(getWeakReferenceForActivity().isActivityAccessible()){
                    getWeakReferenceForActivity().get().requestPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, Permissions.CAMERA_PERMISSION_REQUEST_CODE, new ActivityCompat.OnRequestPermissionsResultCallback(){
                        @Override
                        public void onRequestPermissionsResult(int requestCode, String[] grantedPermissions, int[] grantResults) {
                            switch (requestCode) {
                                case Permissions.CAMERA_PERMISSION_REQUEST_CODE:
                                    // Camera and storage were requested in that order and both
                                    // must be granted. Any denial, or a result with fewer than two
                                    // entries, still opens the chooser, just without the camera.
                                    if (grantResults.length > 1) {
                                        if( (grantResults[0] == PackageManager.PERMISSION_GRANTED) && (grantResults[1] == PackageManager.PERMISSION_GRANTED)){
                                            promptAppsForPickingImagesSelectionDialog(true);
                                            return;
                                        }
                                    }
                                    promptAppsForPickingImagesSelectionDialog(false);
                                    break;
                            }
                        }
                    });
                }
            }
        }
        else{
            promptAppsForPickingImagesSelectionDialog(false);
        }
    }

    /**
     * This method promt apps for the photo upload selection dialog. The dialog is promted for all indirect intents which deliver images.
     * This should include gallery apps, camera apps, file explorers and so on.
     * The dialog is promted using startActivityForresult(), so the result can be called in onActivityResult().
     * If includeCamera is set, the apps for taking new photos are offered as well.
     */
    private void promptAppsForPickingImagesSelectionDialog(boolean includeCamera) {
        if(getWeakReferenceForActivity().isActivityAccessible()){
            Intent chooserIntent = null;
            List<Intent> intentList = new ArrayList<Intent>();
            Intent pickIntent = new Intent( Intent.ACTION_GET_CONTENT);
            pickIntent.setType("image/*");
            pickIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
            intentList = addIntentsToList(intentList, pickIntent);
            if (includeCamera) {
                Intent takePhotoIntent = new Intent( MediaStore.ACTION_IMAGE_CAPTURE);
                /*
                 * the camera writes the photo to a content:// uri created in the media store
                 */
                mPhotoUri = getContext().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
                takePhotoIntent.putExtra(MediaStore.EXTRA_OUTPUT, mPhotoUri);
                intentList = addIntentsToList(intentList, takePhotoIntent);
            }
            if (intentList.size() > 0) {
                // createChooser needs one main intent. The last targeted intent becomes that main
                // intent and the rest go to EXTRA_INITIAL_INTENTS. Camera intents are added last,
                // so with two gallery apps and one camera app the camera intent is the main one
                // and the two gallery intents are the initial ones.
                chooserIntent = Intent.createChooser(intentList.remove(intentList.size() - 1),
                        "Auswahl");
                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS,
                        intentList.toArray(new Parcelable[]{}));
            }
            startActivityForResult(chooserIntent, REQUEST_CODE_PICK_IMAGE);
        }
    }

    private boolean checkDeviceHasCamera(){
        Intent takePhotoIntent = new Intent( MediaStore.ACTION_IMAGE_CAPTURE);
        if(takePhotoIntent.resolveActivity(getContext().getPackageManager()) != null) {
            return true;
        }
        return false;
    }

    /**
     * this method is used to get all the different indirect apps for intents and add them to a given list
     */
    private static List<Intent> addIntentsToList(List<Intent> list, Intent intent) {
        // One targeted intent is built for every resolved activity.
        List<ResolveInfo> resInfo = LantetoApplication.getComponent().context().getApplicationContext().getPackageManager().queryIntentActivities(intent, 0);
        for (ResolveInfo resolveInfo : resInfo) {
            String packageName = resolveInfo.activityInfo.packageName;
            // Each copy keeps the type and extras of the template, such as EXTRA_ALLOW_MULTIPLE or
            // EXTRA_OUTPUT, and is narrowed to one package without altering the template.
            Intent targetedIntent = new Intent(intent);
            targetedIntent.setPackage(packageName);
            list.add(targetedIntent);
        }
        return list;
    }


    /**
     * This method handles the result from the apps that where promted in the promptAppsForPickingImagesSelectionDialog() call.
     * Only requestCode and resultCode are checked here; the data object itself can still be null and is checked separately.
     *
     * Sometimes the data object also only represents one file (only getData() field is filled).
     * Sometimes the data object also represents more than one file (getClipData() is filled)
     * Sometimes even the data object is null and the photo taken with the camera was saved to mPhotoUri.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // For other result codes nothing is imported and the unused camera entry is removed.
        if(requestCode == REQUEST_CODE_PICK_IMAGE){
            if(resultCode == Activity.RESULT_OK){
                //convert data object to a list of upload images
                ArrayList<UploadImage> images = new ArrayList<>();
                boolean photoUriUsed = false;

                //here we check the data object if it represent multiple files
                if( (data != null) && (data.getClipData() != null)) {
                    ClipData clipData = data.getClipData();
                    if(clipData != null){
                        for(int i = 0; i < clipData.getItemCount(); i++){
                            ClipData.Item item = clipData.getItemAt(i);
                            photoUriUsed |= item.getUri() != null && item.getUri().equals(mPhotoUri);
                            // Items that are not recognised as images are dropped without notice.
                            if(PhotoUploadBitmapLoader.isImage(getContext(), item.getUri())){
                                images.add(new UploadImage(getContext(), item.getUri(), null));
                            }
                        }
                    }
                }
                //here we check the data object if it represent only ONE file
                else if( (data != null) && (data.getData() != null) ){
                    mUriOfCurrentImage = data.getData();
                    photoUriUsed = mUriOfCurrentImage.equals(mPhotoUri);
                    if(PhotoUploadBitmapLoader.isImage(getContext(), mUriOfCurrentImage)) {
                        images.add(new UploadImage(getContext(), mUriOfCurrentImage, null));
                    }
                }
                //here we check the mPhotoUri object from the taken photos case. As a apecial case the data could also only be null, and we do not need to do
                //or extract any logic on the data object
                else if(PhotoUploadBitmapLoader.isImage(getContext(), mPhotoUri)){
                    //check if the image is not loadable even with smaller preview sizes. This way we know if it is a broken image.
                    Bitmap bitmap = PhotoUploadBitmapLoader.getBitmapToFillGivenRect(mPhotoUri,  100, 100);
                    if(bitmap != null) {
                        images.add(new UploadImage(getContext(), mPhotoUri, null));
                        photoUriUsed = true;
                    }
                }
                // The camera URI is cleared after every OK result, so a later result with empty
                // data cannot import an old camera photo again.
                if (!photoUriUsed) {
                    deletePhotoUriEntry();
                }
                mPhotoUri = null;
                checkImagesAndImport(images);
            }
            else {
                deletePhotoUriEntry();
                mPhotoUri = null;
            }
        }
    }

    private void deletePhotoUriEntry() {
        if (mPhotoUri != null) {
            getContext().getContentResolver().delete(mPhotoUri, null, null);
        }
    }

    private void importNewImages(ArrayList<UploadImage> newImages){
        // The adapter is notified once, after all images are added.
        for(int i = 0; i < newImages.size(); i++) {
            //add to the adapter grid
            addImageToGridView(newImages.get(i));
        }
        ((PhotoUploadFragmentGridViewAdapter)mImageGridView.getAdapter()).notifyDataSetChanged();
    }

    /*
     * All the photos are checked for loadability. Loadable images are imported directly; images that need the external
     * storage permission are only imported if that permission is granted, otherwise they are filtered out.
     */
    private void checkImagesAndImport(final ArrayList<UploadImage> uploadImages){
        // A null or empty list imports nothing and asks for no permission.
        if( (uploadImages != null) && (uploadImages.size() != 0)) {
            LogWrapper.d("PhotoUploadFragment", "checkImagesAndImport: " + uploadImages.size());
            final ArrayList<UploadImage> imagesThatNeedExternalStoragePermission = new ArrayList<UploadImage>();
            final ArrayList<UploadImage> finalImages = new ArrayList<UploadImage>();
            for (int i = 0; i < uploadImages.size(); i++) {
                // Any other value leaves the image out of finalImages.
                int isLoadable = PhotoUploadBitmapLoader.checkImageIsLoadable(uploadImages.get(i));
                switch (isLoadable) {
                    case PhotoUploadBitmapLoader.LOADABLE:
                        LogWrapper.d("PhotoUploadFragment", "LOADABLE: " + i);
                        finalImages.add(uploadImages.get(i));
                        break;
                    case PhotoUploadBitmapLoader.REQUIRES_EXTERNAL_STORAGE_PERMISSION:
                        LogWrapper.d("PhotoUploadFragment", "REQUIRES_EXTERNAL_STORAGE_PERMISSION: " + i);
                        // Permission-dependent images also go into finalImages. On grant
                        // everything is imported in the original order, and on denial they are
                        // removed again.
                        finalImages.add(uploadImages.get(i));
                        imagesThatNeedExternalStoragePermission.add(uploadImages.get(i));
                        break;
                }
            }
            LogWrapper.d("PhotoUploadFragment", "checkImagesAndImport: final " + uploadImages.size());
            if(imagesThatNeedExternalStoragePermission.size() > 0){
                PhotoUploadBitmapLoader.requestExternalStoragePermission(getWeakReferenceForActivity(), new PhotoUploadBitmapLoader.OnRequestExternalPermissionResultListener() {
                    @Override
                    public void onGranted() {
                        importNewImages(finalImages);
                    }

                    @Override
                    public void onDenied() {
                        //we have to delete the images from final images and add the rest of the images
                        for (int i = 0; i < imagesThatNeedExternalStoragePermission.size(); i++) {
                            for (int j = 0; j < finalImages.size(); j++) {
                                // The first equal entry is removed for each listed image, so an
                                // image listed twice removes two equal entries.
                                if(imagesThatNeedExternalStoragePermission.get(i).equals(finalImages.get(j))){
                                    finalImages.remove(j);
                                    break;
                                }
                            }
                        }
                        importNewImages(finalImages);
                    }
                });
            }
            else{
                importNewImages(finalImages);
            }
        }
    }

    /**
     * this registers the broadcast receiver for picture descriptions in order to sync all objects.
     */
    private void registerNotifyCaptionHasChangedBroadcastReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(PhotoUploadFragment.NOTIFY_CAPTION_HAS_CHANGED_BROADCAST_ACTION);
        mNotifyCaptionHasChangedBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                UploadImage uploadImage = intent.getParcelableExtra(UPLOAD_IMAGE_INTENT_PARAM);
                // A broadcast without an image extra is ignored.
                if (uploadImage != null) {
                    ((PhotoUploadFragmentGridViewAdapter) mImageGridView.getAdapter()).updateImageCaption(uploadImage);
                }
            }
        };
        // Registered in onCreate and unregistered in onDestroy, so broadcasts also arrive while
        // this fragment is hidden.
        LocalBroadcastManager.getInstance(LantetoApplication.getComponent().context().getApplicationContext()).registerReceiver(mNotifyCaptionHasChangedBroadcastReceiver, intentFilter);
    }

    /**
     * this method unregisters the broadcast receiver that syncs all picture descriptions
     */
    private void unregisterNotifyCaptionHasChangedBroadcastReceiver() {
        if (mNotifyCaptionHasChangedBroadcastReceiver != null) {
            LocalBroadcastManager.getInstance(LantetoApplication.getComponent().context().getApplicationContext()).unregisterReceiver(mNotifyCaptionHasChangedBroadcastReceiver);
        }
    }

    /**
     * this method registers the broadcast receiver which listens for delete events of pictures
     */
    private void registerDeleteImageBroadcastReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(PhotoUploadFragment.DELETE_IMAGE_BROADCAST_ACTION);
        mDeleteImageBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                UploadImage uploadImageToDelete = intent.getParcelableExtra(DELETE_IMAGE_UPLOAD_IMAGE_INTENT_PARAM);
                removeImageFromGridView(uploadImageToDelete);
                ((PhotoUploadFragmentGridViewAdapter) mImageGridView.getAdapter()).notifyDataSetChanged();
            }
        };
        LocalBroadcastManager.getInstance(LantetoApplication.getComponent().context().getApplicationContext()).registerReceiver(mDeleteImageBroadcastReceiver, intentFilter);
    }

    /**
     * This method unregister the delete event broadcast receiver for pictures
     */
    private void unregisterDeleteImageBroadcastReceiver() {
        if (mDeleteImageBroadcastReceiver != null) {
            LocalBroadcastManager.getInstance(LantetoApplication.getComponent().context().getApplicationContext()).unregisterReceiver(mDeleteImageBroadcastReceiver);
        }
    }

    /**
     * this adds the given uploadImage to the grid view which displays the pictures
     */
    private void addImageToGridView(UploadImage uploadImage) {
        ((PhotoUploadFragmentGridViewAdapter)mImageGridView.getAdapter()).addImage(uploadImage);
    }

    /**
     * this removes the given uploadImage from the grid view which displays the pictures
     */
    private void removeImageFromGridView(UploadImage uploadImage) {
        ((PhotoUploadFragmentGridViewAdapter)mImageGridView.getAdapter()).removeImage(uploadImage);
    }

    /**
     * Uploads all images of the grid view one after another.
     */
    public void sendImages() {
        mErrorTextView.setText(null);
        mErrorTextView.setVisibility(View.GONE);
        ((PhotoUploadFragmentGridViewAdapter)mImageGridView.getAdapter()).addAddImageItemIfItDoesNotAlreadyExist();
        // The queue and error flag are reset, so a resend after re-login or after an error starts
        // from the current grid only.
        mPhotoUploadQueryQueue.clear();
        // -1 makes the first uploadNextImageFromQueueOrEndUploadProcedure call advance to index 0.
        mPhotoUploadQueryQueueCurrentQueryIndex = -1;
        mErrorOccuredWhileUploadingImages = false;
        ArrayList<UploadImage> uploadImages = ((PhotoUploadFragmentGridViewAdapter) mImageGridView.getAdapter()).getImagesForUpload();
        if( (uploadImages != null) && (uploadImages.size() != 0)){
            for(int i = 0; i < uploadImages.size(); i++){
                // The user id and session key are read once per queue build, so a queue rebuilt
                // after a new login carries the new session key.
                mPhotoUploadQueryQueue.add(new PhotoUploadQuery(new PhotoUploadQueryConfiguration(mSearchResultItemEntry.getEntryId(), LantetoUser.getInstance().getId(), LantetoUser.getInstance().getSessionKey(), uploadImages.get(i)), this));
            }
            uploadNextImageFromQueueOrEndUploadProcedure();
        }
        else{
            DialogUtils.showDialog(getWeakReferenceForActivity(), null, getContext().getString(R.string.photo_upload_fragment_no_images_to_send_dialog_message));
        }
    }

    private void registerUserRegistrationStatusChangedBroadcastReceiver(){
        // Send the images again once the user has logged in successfully
        IntentFilter intentFilterUserRegistrationStatus = new IntentFilter();
        intentFilterUserRegistrationStatus.addAction(ACTION_USER_LOGIN_STATUS);
        mUserRegistrationStatusChangedBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Only a successful login triggers a resend. Failed or pending registration status
                // is ignored.
                if (intent.getBooleanExtra(INTENT_PARAM_LOGIN_SUCCESSFUL, false) == true) {
                    sendImages();
                }
            }
        };
        LocalBroadcastManager.getInstance(LantetoApplication.getComponent().context().getApplicationContext()).registerReceiver(mUserRegistrationStatusChangedBroadcastReceiver, intentFilterUserRegistrationStatus);

    }
    private void unregisterUserRegistrationStatusChangedBroadcastReceiver(){
        if(mUserRegistrationStatusChangedBroadcastReceiver != null){
            LocalBroadcastManager.getInstance(LantetoApplication.getComponent().context().getApplicationContext()).unregisterReceiver(mUserRegistrationStatusChangedBroadcastReceiver);
        }
    }

    private void uploadNextImageFromQueueOrEndUploadProcedure(){
        LogWrapper.d("PhotoUoloadFragment", "uploadNextImageFromQueueOrEndUploadProcedure()");
        //check if we have more queries
        if(mPhotoUploadQueryQueueCurrentQueryIndex+1 < mPhotoUploadQueryQueue.size()){
            mPhotoUploadQueryQueueCurrentQueryIndex++;

            // The shown position counts from 1, so the first of three images gives the values 1
            // and 3 for the message.
            String dialogText = String.format(getString(R.string.detail_photo_upload_progress_dialog_message), mPhotoUploadQueryQueueCurrentQueryIndex+1, mPhotoUploadQueryQueue.size());
            updateProgressDialog(dialogText);
            mPhotoUploadQuery = mPhotoUploadQueryQueue.get(mPhotoUploadQueryQueueCurrentQueryIndex);
            mPhotoUploadQuery.start();
        }
        else{
            //if the mProgressDialog already exists now its time to dismiss it
            if(mProgressDialog != null){
                mProgressDialog.dismiss();
            }

            //now we know that the whole upload finished, so now we can show a error or thank you message.
            if(mErrorOccuredWhileUploadingImages){
                showErrorMessageAndRemoveAddImageButton();
            }
            else{
                showSuccessDialog();
            }
        }
    }

    private void showSuccessDialog(){
        DialogUtils.showDialog(getWeakReferenceForActivity(), getString(R.string.photo_upload_success_title), getString(R.string.photo_upload_success_message), new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                // Inside a root dialog fragment the dialog is closed by broadcast; otherwise this
                // fragment is popped from the back stack.
                if (getHasDialogFragmentAsRoot()) {
                    Intent closePhotoUploadDialogFragmentIntent = new Intent();
                    closePhotoUploadDialogFragmentIntent.setAction("ACTION_CLOSE_PHOTO_UPLOAD_DIALOG_FRAGMENT");
                    LocalBroadcastManager.getInstance(LantetoApplication.getComponent().context()
                    		.getApplicationContext()).sendBroadcast(closePhotoUploadDialogFragmentIntent);
                } else {
                    getFragmentManager().popBackStack();
                }
            }
        });
    }

    private void showErrorMessageAndRemoveAddImageButton(){
        mErrorTextView.setText(R.string.photo_upload_error_message);
        mErrorTextView.setVisibility(View.VISIBLE);
        //remove the add image button from the grid
        ((PhotoUploadFragmentGridViewAdapter)mImageGridView.getAdapter()).removeAddImageItem();
    }

    private void updateProgressDialog(String message) {
        LogWrapper.d("PhotoUploadFragment", "message: " + message);
        if(getWeakReferenceForActivity().isActivityAccessible()){
            // One progress dialog is reused for the whole run and only its message changes per
            // image. Cancelling it calls onCancel.
            if (mProgressDialog == null) {
                mProgressDialog = new ProgressDialog(getWeakReferenceForActivity().get());
                mProgressDialog.setCancelable(true);
                mProgressDialog.setOnCancelListener(this);
            }
            mProgressDialog.setMessage(message);
            if(!mProgressDialog.isShowing()){
                mProgressDialog.show();
            }
        }
    }

    @Override
    public void onPhotoUploadQueryFinished(String response, PhotoUploadQueryConfiguration photoUploadQueryConfiguration) {
        // Cleared so a later dialog cancel finds no running query to cancel.
        mPhotoUploadQuery = null;

        //the grid view is updated and the next upload is started on the UI thread
        final PhotoUploadQueryConfiguration queryConfiguration = photoUploadQueryConfiguration;
        if(getWeakReferenceForActivity().isActivityAccessible()){
            // The grid change and the start of the next query run on the UI thread. If the
            // activity is no longer accessible, nothing is posted and the queue stops at this
            // image.
            getWeakReferenceForActivity().get().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    //upload successful, so remove the image from the grid view
                    removeImageFromGridView(queryConfiguration.getUploadImage());
                    ((PhotoUploadFragmentGridViewAdapter)mImageGridView.getAdapter()).notifyDataSetChanged();
                    uploadNextImageFromQueueOrEndUploadProcedure();
                }
            });
        }

    }

    @Override
    public void onPhotoUploadQueryError(String errorMessage, int errorCode, PhotoUploadQueryConfiguration queryConfiguration) {
        mPhotoUploadQuery = null;
        // This flag is set before the UI-thread hop and only decides, once the queue ends, between
        // the error text and the success dialog.
        mErrorOccuredWhileUploadingImages = true;
        final int finalErrorCode = errorCode;
        if(getWeakReferenceForActivity().isActivityAccessible()){
            getWeakReferenceForActivity().get().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // An invalid session ends the whole run: the remaining queries are not
                    // started, the user is logged out and asked to log in again. After a
                    // successful login the ACTION_USER_LOGIN_STATUS receiver calls sendImages,
                    // which rebuilds the queue from the images still in the grid.
                    if (finalErrorCode == USER_INVALID_SESSION_KEY_ERROR_CODE){
                        if(mProgressDialog != null){
                            mProgressDialog.dismiss();
                        }
                        showErrorMessageAndRemoveAddImageButton();
                        cancelCurrentPhotoUploadQuery();
                        logoutUserAndPromptForNewLogin();
                    }
                    else{
                        //in the error listener we are just not removing the image, its stil in the imageGridView and thus will be saved as instance state if rotation happens
                        //so start the next upload
                        uploadNextImageFromQueueOrEndUploadProcedure();
                    }
                }
            });
        }

    }

    private void logoutUserAndPromptForNewLogin(){
        //log the user out
        LantetoUser.getInstance().logout();

        //show a user login dialog fragment here, so that the user can log in again
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        UserAuthenticationDialogFragment.newInstance(
                null,
                UserAuthenticationFragment.RegistrationOrLoginRequester.REGISTRATION_OR_LOGIN_REQUESTER_PHOTO_UPLOAD_FRAGMENT)
                .show(transaction, "USER_AUTHENTICATION_DIALOG_FRAGMENT_TAG");
    }

    private void cancelCurrentPhotoUploadQuery(){
        if(mPhotoUploadQuery != null){
            mPhotoUploadQuery.cancelQuery();
            mPhotoUploadQuery = null;
        }
    }

    /*
     * this is called when the progress dialog is cancelled. Here the running query should be cancelled.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        // Only the running query is cancelled. A null mPhotoUploadQuery means none is running.
        cancelCurrentPhotoUploadQuery();
    }
}
