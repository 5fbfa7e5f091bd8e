package com.ld.sdk;

/** Stand-in for the LD SDK: the role that enterGame reports. */
public class LdGameInfo {
    public String serverId;
    public String serverName;
    public String roleId;
    public String roleType;
    public String roleName;
    public String level;
    public String money;
    public String partyName;
    public int vipLevel;
    public int powerNum;
}
