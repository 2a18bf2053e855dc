var appDetail = "Full";
