// general texts for options etc.
class GameTexts{

    /**
     * Set by the constructor; the static wrapText does not use it.
     */
    GameCanvas game;

    /**
     * Each '#' marks a forced line break for wrapText.
     */
    static final String copyrightText = "BugsOff v1.1.1 " +
                                        "#English Nokia-Series60. " +
                                        "#For more information," +
                                        " #feedback please email " +
                                        "#support@games.example. " +
                                        "#Copyright Example Studio 2004. " +
                                        "#All Rights Reserved. ";

    static final String[] difficultyLabels = {  "EASY",
                                                "NORMAL",
                                                "DIFFICULT",
                                                "BACK TO MENU" };

    static final String[] mainMenuItems =   {   "Continue",
                                                "New game",
                                                "High scores",
                                                "Settings",
                                                "Help",
                                                "About",
                                                "Exit" };

     static final String helpText = "Bugs Off is an adictive game of clearing group of two or more similar coloured bugs. " +
                                    "The game has 10 levels and 3 modes- easy, normal and difficult. " +
                                    "In easy mode you have to clear more that 50 % of the bugs, similarly in normal u have to clear 75% and in difficult you have to clear 90%. " +
                                    "Use Keys - 2,4,6 & 8 to move accross the bugs. " +
                                    "To clear, press key 5 on any one bug of the group of bugs. " +
                                    "You also have 3 Options, key 0 shuffles the bugs, " +
                                    "key 7 tilts the board clockwise and key 9 tilts the board anti-clockwise. " +
                                    "Bigger the group of bugs cleared, more points are allocated to the player. " +
                                    "He is also entitled to bonus if he finishes the game within the specified time. " +
                                    "Bigger the group of bugs cleared more points can be scored. " +
                                    "You are also entitled to bonus points if you finish the game within the specified time. ";

    static final String synopsisText = "Bugs Off is an adictive game of clearing group of two or more similar coloured bugs. " +
                                       "In this game play different levels and modes. " +
                                       "Use Keys 2,4,6 & 8 to move accross the bugs.";

    static final String[] optionsMenuItems = {  "Sound",
                                                "Reset Record",
                                                "Menu"};

    static final String selectLabel = "Select";
    static final String nextLabel = "Next";
    static final String menuLabel = "Menu";

    GameTexts(GameCanvas game){
        this.game = game;
    }

    /**
     * Splits text into lines that fit the screen, measured with GameCanvas.font. A word ends at a
     * space and keeps that space. It goes on the current line unless the running width plus the
     * word reaches screenWidth-10, in which case it starts the next line. A '#' always starts a
     * new line, and slots past the last line stay null.
     */
    public static String[] wrapText(String text){
        byte lineindex=0;
        StringBuffer word=new StringBuffer();
        int lineWidth=0;

        String lines[];
        // The slot count is the number of screen widths the text spans plus 80 spare; for example,
        // text 1000 pixels wide on a 176-pixel screen gives 5 + 80 = 85 slots.
        lines = new String[GameCanvas.font.stringWidth(text)/GameCanvas.screenWidth + 80];

        // Characters after the final space or '#' never reach the array, so text must end with a
        // space or '#' for its last word to be kept; all the texts here do.
        for(int i=0; i<text.length(); i++){
            if(text.charAt(i) != '#') word.append(text.charAt(i)+"");
            else if(text.charAt(i) == '#'){
                lineWidth = GameCanvas.font.stringWidth(word.toString());
                lineindex++;
                if(lines[lineindex]==null || word == null) lines[lineindex] = word.toString();
                else lines[lineindex]+=word.toString();
                word.delete(0,word.length());
            }
            // The space was already appended above, so the word is measured with its trailing
            // space.
            if(text.charAt(i) == ' '){
                // Example: with screenWidth 176 and 150 pixels already used, a 20-pixel word gives
                // 170 >= 166, so the word opens the next line and its 20 pixels become that line's
                // width.
                if(lineWidth + GameCanvas.font.stringWidth(word.toString()) >= GameCanvas.screenWidth-10){
                    lineWidth = GameCanvas.font.stringWidth(word.toString());
                    lineindex++;
                    if(lines[lineindex]==null || word == null) lines[lineindex] = word.toString();
                    else lines[lineindex]+=word.toString();
                }
                else{
                    lineWidth += GameCanvas.font.stringWidth(word.toString());
                    if(lines[lineindex]==null || word == null) lines[lineindex] = word.toString();
                    else lines[lineindex]+=word;
                }
                // Clearing after every space means word holds only the word being built.
                word.delete(0,word.length());
            }
        }

        return lines;
    }
}
