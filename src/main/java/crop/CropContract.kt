/*
 * Wraps the CanHub cropper for callers. CropContract names its activity result contract, and
 * options builds the contract's launch input by running a block against CropOptions.
 */
package crop

import android.net.Uri
import com.canhub.cropper.CropImageContract
import com.canhub.cropper.CropImageContractOptions
import com.canhub.cropper.CropImageOptions
import com.canhub.cropper.CropImageView

typealias CropContract = CropImageContract

/** Sets the fields of the cropper's options. */
class CropOptions {
    val options = CropImageOptions()

    fun setGuidelines(guidelines: CropImageView.Guidelines) {
        options.guidelines = guidelines
    }

    /**
     * Setting a ratio also fixes it, so the user can't change the crop frame's proportions. A
     * ratio of 1 to 1 gives a square.
     */
    fun setAspectRatio(x: Int, y: Int) {
        options.aspectRatioX = x
        options.aspectRatioY = y
        options.fixAspectRatio = true
    }

    fun setCropShape(cropShape: CropImageView.CropShape) {
        options.cropShape = cropShape
    }
}

/** Options to crop the image at uri; with no uri the cropper asks for one from the gallery or camera. */
fun options(uri: Uri? = null, block: CropOptions.() -> Unit) =
    CropImageContractOptions(uri, CropOptions().apply(block).options)
