package com.squareup.camerahelper

/**
 * A [CameraHelper] that does nothing and reports that neither camera nor gallery is available.
 */
object NoOpCameraHelper : CameraHelper {
  override fun startCamera() {}
  override fun startGallery() {}
  override fun isCameraAndGalleryAvailable() = false
  override fun isGalleryAvailable() = false
  override fun isCameraOrGalleryAvailable() = false
  /**
   * Listener and view are ignored, so no callback ever fires and the start calls do nothing.
   */
  override fun setListener(listener: CameraHelper.Listener?) {}
  override fun dropListener(listener: CameraHelper.Listener?) {}
  override fun takeView(view: CameraHelper.View?) {}
  override fun dropView(view: CameraHelper.View?) {}
}
