/*
 * Response Variables whose signdata groups the reward, level and day-count figures returned by a
 * sign-in, all ints except newpname.
 */
package com.duowan.bbs.comm;

public class SignVar extends Rsp.Variables {
    public SignData signdata;

    public static class SignData {
        public int gameid;
        public int add_all_money;
        public int add_all_pvalue;
        public int newplevel;
        public String newpname;
        public int upgrade;
        public int latest_sign_time;
        public int sign_days_sum;
        public int sign_conti_days;
        public int sign_rank;
    }
}
