/*
 * Plain holder with public fields and no logic; each Characteristic pairs a title with its own
 * list of description lines.
 */
package data;

import java.util.List;

/**
 * MBTI 测试结果。
 */
public class ResultData {
    public String alphabet;
    public String occupation;
    public List<String> summarize;
    public List<String> desc;
    public List<Characteristic> characteristic;

    public static class Characteristic {
        public String title;
        public List<String> desc;
    }
}
