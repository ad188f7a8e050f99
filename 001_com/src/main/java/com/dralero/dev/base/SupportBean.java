/*
 * Plain holder for one entry of the support list: a service name, a description and whether that
 * service is supported on this terminal.
 */
package com.dralero.dev.base;

class SupportBean {

    private boolean mSupport;
    private String mServiceName;
    private String mDescription;

    public boolean isSupport() {
        return mSupport;
    }

    public void setSupport(boolean mSupport) {
        this.mSupport = mSupport;
    }

    public String getServiceName() {
        return mServiceName;
    }

    public void setServiceName(String mServiceName) {
        this.mServiceName = mServiceName;
    }

    public String getDescription() {
        return mDescription;
    }

    public void setDescription(String mDescription) {
        this.mDescription = mDescription;
    }

    @Override
    public String toString() {
        // For example, "[svc:desc:false]" for an unsupported entry.
        return "["+mServiceName+":"+mDescription+":"+mSupport+"]" ;
    }
}
