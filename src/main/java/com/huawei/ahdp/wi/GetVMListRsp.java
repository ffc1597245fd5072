package com.huawei.ahdp.wi;

/**
 * The desktop or application list answer that LibHDP keeps for the session.
 */
public class GetVMListRsp
{
}
