/*
 * Upload reply that adds a fileId, read through getFileId, to the BaseResponse fields.
 */
package jp.teldera.app_barcodereader.model.json.response;

public class FileUploadResponse extends BaseResponse {
    public String fileId;

    public String getFileId() {
        return fileId;
    }
}
