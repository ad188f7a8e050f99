package com.dralero.dev.verify;

interface IProjectVerify {
    int writeProjectInfo(String projectId);
    int verifyProjectInfo(String projectId);
}
