-- The football database that BombenDBValuation reads (Config's BombenDBFile, an SQLite file).
-- One finished match per row: its league as football-data.co.uk codes, its full-time score and
-- result, and the 1X2 chances (in percent, each row summing to 100) that the odds gave before it.
CREATE TABLE Games (
	Country TEXT NOT NULL,  -- Eng, Spa, Ita, Ger, Fra, Hol, Bel or Sco
	Div TEXT NOT NULL,      -- division, e.g. E0, SP1, I1, D1
	HGoals INTEGER NOT NULL CHECK (HGoals BETWEEN 0 AND 10),
	AGoals INTEGER NOT NULL CHECK (AGoals BETWEEN 0 AND 10),
	Result TEXT NOT NULL,   -- H, D or A
	SlhH REAL NOT NULL,     -- chance of a home win
	SlhD REAL NOT NULL,     -- chance of a draw
	SlhA REAL NOT NULL      -- chance of an away win
);
