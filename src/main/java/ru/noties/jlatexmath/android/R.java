package ru.noties.jlatexmath.android;

public final class R {
    private R() {
    }

    public static final class attr {
        public static int jlmv_alignHorizontal = 2130969295;
        public static int jlmv_alignVertical = 2130969296;
        public static int jlmv_background = 2130969297;
        public static int jlmv_latex = 2130969298;
        public static int jlmv_textColor = 2130969299;
        public static int jlmv_textSize = 2130969300;

        private attr() {
        }
    }

    public static final class id {
        public static int center = 2131361916;
        public static int end = 2131362091;
        public static int start = 2131362433;

        private id() {
        }
    }

    public static final class styleable {
        public static int JLatexMathView_jlmv_alignHorizontal = 0;
        public static int JLatexMathView_jlmv_alignVertical = 1;
        public static int JLatexMathView_jlmv_background = 2;
        public static int JLatexMathView_jlmv_latex = 3;
        public static int JLatexMathView_jlmv_textColor = 4;
        public static int JLatexMathView_jlmv_textSize = 5;
        public static int[] JLatexMathView = {2130969295, 2130969296, 2130969297, 2130969298, 2130969299, 2130969300};

        private styleable() {
        }
    }
}
