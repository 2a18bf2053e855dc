var isDarkTheme = false;
