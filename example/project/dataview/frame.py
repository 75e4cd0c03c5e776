# The frame the data viewer example reads values from.
rows = [[1.5, 2.0, 3.25], [4.0, 5.5, 6.0], [7.0, 8.0, 9.5]]
flags = [[True, False], [False, True]]
