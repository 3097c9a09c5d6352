/*
 * Constants for local bill files: the localbills directory path and a three-part file-name
 * pattern.
 */
package com.mimetra.crane.business;

import com.mimetra.crane.util.FileUtil;

public interface IBaseService {
    String LOCALBILL_PATH = FileUtil.ensureDirectory(FileUtil.currentDirectory() + "/localbills");
    String LOCALBILL_FILE_PATTERN = "{0}_{1}_{2}.xml";
}
