/*
 * Adds a Prestige record and an Integer-to-Boolean map to Rsp.Variables.
 */
package com.duowan.bbs.comm;

import java.util.HashMap;

public class AttentionVar extends Rsp.Variables {
    public ForumDisplayVar.Prestige prestige;
    public HashMap<Integer, Boolean> list;
}
