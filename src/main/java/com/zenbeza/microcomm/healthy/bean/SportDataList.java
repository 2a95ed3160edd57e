/*
 * Wraps a Serializable list of records. Each record is five string fields named d, st, stp, ss and
 * c. toString renders the whole object as JSON with Gson.
 */
package com.zenbeza.microcomm.healthy.bean;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.List;

public class SportDataList implements Serializable {

    private List<Bean> records;

    public List<Bean> getRecords() {
        return records;
    }

    public void setRecords(List<Bean> records) {
        this.records = records;
    }


    /**
     * Every field is a String, so any numeric meaning must be parsed by the code that reads these
     * records.
     */
    public static class Bean {
        private String d;
        private String st;
        private String stp;
        private String ss;
        private String c;

        public String getD() {
            return d;
        }

        public void setD(String d) {
            this.d = d;
        }

        public String getSt() {
            return st;
        }

        public void setSt(String st) {
            this.st = st;
        }

        public String getStp() {
            return stp;
        }

        public void setStp(String stp) {
            this.stp = stp;
        }

        public String getSs() {
            return ss;
        }

        public void setSs(String ss) {
            this.ss = ss;
        }

        public String getC() {
            return c;
        }

        public void setC(String c) {
            this.c = c;
        }
    }

    @Override
    public String toString() {
        // Builds a new Gson instance on each call. Gson reads the private records field and each
        // Bean's fields by reflection, and by default it leaves out fields that are null.
        return new Gson().toJson(this);
    }
}
