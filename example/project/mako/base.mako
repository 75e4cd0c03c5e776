<html><body>${next.body()}</body></html>
