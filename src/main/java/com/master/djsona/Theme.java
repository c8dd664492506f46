/*
 * Holds static theme values for a libGDX interface: global scale factors, light and dark colors
 * and a table of scale steps. It also defines two holders: ScalePair, which reads and writes a
 * scale either as one number or as a primary_secondary pair, and NamedIndex, which pairs a label
 * with an index and a selection flag.
 */
package com.master.djsona;

import com.badlogic.gdx.graphics.Color;

public class Theme {
    public static float scale;
    public static float baseScale;
    public static final Color lightColor = Color.valueOf("F8F8F8");
    public static final Color darkColor = new Color(0.1f, 0.1f, 0.1f, 1f);

    public static final double[] scaleSteps = {0.125, 0.25, 0.5, 1, 2, 4, 8, 16};
    public static float ratio = 0.16f;

    public static class ScalePair {
        public double primary = -1;
        public double secondary = -1;
        public boolean paired = false;
        public boolean flag = false;

        public ScalePair(int primary) {
            setPrimary(primary);
        }

        public void setPrimary(double value) {
            primary = value;
            paired = false;
        }

        public void setPair(double primary, double secondary) {
            this.primary = primary;
            this.secondary = secondary;
            paired = true;
        }

        public boolean isValid() {
            return primary >= 0;
        }

        /**
         * Splits at the first underscore: "2" gives primary 2, unpaired, and "1_0.5" gives primary
         * 1 and secondary 0.5. Any failure, including null input, sets primary to -1, which
         * isValid reports as invalid.
         */
        public void parse(String str) {
            try {
                int i = str.indexOf('_');
                if (i == -1) {
                    primary = Double.parseDouble(str);
                    paired = false;
                } else {
                    primary = Double.parseDouble(str.substring(0, i));
                    secondary = Double.parseDouble(str.substring(i + 1, str.length()));
                    paired = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
                setPrimary(-1);
            }
        }

        /**
         * Writes the form parse reads, using Double's text form, so primary 2 unpaired becomes
         * "2.0".
         */
        public String toKeyString() {
            return paired ? primary + "_" + secondary : "" + primary;
        }
    }

    public static class NamedIndex {
        public String name;
        public int index;
        public boolean selected = false;

        public NamedIndex(String name, int index) {
            this.name = name;
            this.index = index;
        }
    }
}
